/*
 * Lists past queries in a plain ListView backed by an ArrayAdapter. onCreateView builds the
 * adapter and fills it from SearchDatabaseHelper for the active app id, and updateHistory refills
 * it whenever the host asks.
 */
package com.bridania.master.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;

/**
 * The active app's past queries, the latest first; a tap searches one again through the
 * activity's OnSearchItemSelectedListener.
 */
public class SearchHistoryFragment extends BaseFragment {

    private ArrayAdapter<String> mAdapter;
    private SearchDatabaseHelper mHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        mHelper = new SearchDatabaseHelper(inflater.getContext());
        mAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        // The tapped row's string goes to the host activity, which must implement
        // OnSearchItemSelectedListener.
        list.setOnItemClickListener((parent, row, position, id) ->
                castActivity(OnSearchItemSelectedListener.class).onItemSelected(mAdapter.getItem(position)));
        updateHistory();
        return list;
    }

    public void updateHistory() {
        // Before onCreateView has run the adapter is null, so an early call does nothing; the
        // first fill happens when the view is built.
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.addAll(mHelper.getHistory(PreferencesFactory.getGlobalPreferences().getActiveAppId()));
        }
    }
}
