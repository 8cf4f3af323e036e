/*
 * Plain holder of three lists, one per kind of hit. The lists start empty and are filled by
 * appending through the getters, which hand out the lists themselves.
 */
package com.bridania.master.search.models;

import com.bridania.master.search.SearchResultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The hits of one query by kind.
 */
public class SearchResults {
    private final List<SearchResultItem> mArtistResults = new ArrayList<>();
    private final List<SearchResultItem> mEventResults = new ArrayList<>();
    private final List<SearchResultItem> mPoiResults = new ArrayList<>();

    public List<SearchResultItem> getArtistResults() {
        return mArtistResults;
    }

    public List<SearchResultItem> getEventResults() {
        return mEventResults;
    }

    public List<SearchResultItem> getPoiResults() {
        return mPoiResults;
    }
}
