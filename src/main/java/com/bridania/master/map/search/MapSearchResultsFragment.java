/*
 * Builds one search tab. newInstance stores the category id and the query in the arguments, and
 * once the view exists the rows are read from the map search index and handed to a
 * MapSearchAdapter. The index must already be filled when the view is created, because it is read
 * only once, here.
 */
package com.bridania.master.map.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;

/**
 * One tab of the map search: the pins of one category, those matching the query if there is one.
 */
public class MapSearchResultsFragment extends Fragment {

    public static MapSearchResultsFragment newInstance(long categoryId, String query) {
        MapSearchResultsFragment fragment = new MapSearchResultsFragment();
        Bundle args = new Bundle();
        args.putLong("category_id", categoryId);
        args.putString("query", query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_search_results_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.results_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The query may be null, and getItems then matches every name in the category. The read
        // runs synchronously inside onViewCreated, on the main thread.
        recyclerView.setAdapter(new MapSearchAdapter(new MapSearchDatabaseHelper(getContext())
                .getItems(getArguments().getLong("category_id"), getArguments().getString("query"))));
    }
}
