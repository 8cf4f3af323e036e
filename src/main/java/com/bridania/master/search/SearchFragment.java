/*
 * Shows one kind of search hit in a bare RecyclerView. newInstance stores the kind in the
 * arguments. Once the view exists, the fragment observes that kind's list in the activity-scoped
 * SearchViewModel and puts in a new SearchAdapter for each list posted.
 */
package com.bridania.master.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.base.BaseFragment;

/**
 * The hits of one kind (ARTIST, EVENT or POI), as the search's view model holds them.
 */
public class SearchFragment extends BaseFragment {

    /**
     * The kind must be one of the keys that SearchViewModel.initialize creates, because getResults
     * returns null for any other.
     */
    public static SearchFragment newInstance(String type) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SearchViewModel viewModel = ViewModelProviders.of(requireActivity()).get(SearchViewModel.class);
        // Observing with the view's lifecycle drops the observer when the view is destroyed, so a
        // recreated view does not add a second one.
        viewModel.getResults(getArguments().getString("type")).observe(getViewLifecycleOwner(),
                items -> ((RecyclerView) view).setAdapter(new SearchAdapter(items)));
    }
}
