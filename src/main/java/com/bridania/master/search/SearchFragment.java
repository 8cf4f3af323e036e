package com.bridania.master.search;

import android.os.Bundle;

import com.bridania.master.base.BaseFragment;

/**
 * The hits of one kind (ARTIST, EVENT or POI); the search issue adds the list.
 */
public class SearchFragment extends BaseFragment {

    public static SearchFragment newInstance(String type) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }
}
