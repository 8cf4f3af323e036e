package com.bridania.master.search;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.bridania.master.search.models.SearchResults;

import java.util.List;

/**
 * The universal search's state. In this short form a query finds nothing yet: the search issue
 * builds the index and runs the queries.
 */
public class SearchViewModel extends ViewModel {
    private final MutableLiveData<SearchResults> mSearchResults = new MutableLiveData<>();

    public void initialize() {
    }

    public void updateSearchDatabase(SearchDatabaseHelper helper, int appId) {
    }

    public void postSearchQuery(String query) {
    }

    public void beginSearch(SearchDatabaseHelper helper, String query) {
    }

    public LiveData<SearchResults> getUpdatedSearchResults() {
        return mSearchResults;
    }

    public void updateArtistsFragment(List<SearchResultItem> items) {
    }

    public void updateEventsFragment(List<SearchResultItem> items) {
    }

    public void updatePoisFragment(List<SearchResultItem> items) {
    }
}
