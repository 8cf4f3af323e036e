package com.bridania.master.lineup.whenwhere;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.modelcore.dataset.DataSet;

/**
 * A searchable schedule list (by time, by stage) with its progress bar and empty view, filtered
 * by the event types the screen was opened with. Every request loads the list anew.
 */
public abstract class BaseWhenWhereFragment extends BaseListFragment implements DataSet.DataSetLoader {

    protected boolean mHasShownProgressSpinner = false;
    protected View mProgressBar;
    protected View mEmptyLayout;
    private SearchView mSearchView;
    private EventTypeFilteringManager mEventTypeFilteringManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.when_where_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These views exist only after this runs, so subclasses must call super.onViewCreated
        // before touching mProgressBar or mEmptyLayout.
        mProgressBar = view.findViewById(R.id.progress_bar);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mSearchView = view.findViewById(R.id.search_view);
    }

    /**
     * Null until onViewCreated has run.
     */
    public SearchView getSearchView() {
        return mSearchView;
    }

    /**
     * Replaces any manager set before.
     */
    public void setEventTypeFilterManager(EventTypeFilteringManager manager) {
        mEventTypeFilteringManager = manager;
    }

    /**
     * The name of the list's data, one per filter.
     */
    public abstract String getDataSetName();

    /**
     * The previous data set is ignored: every reload reads the whole list again.
     */
    @Override
    public DataSet reload(DataSet previouslyLoaded) {
        return load();
    }

    @Override
    public void process(DataSet dataSet, Object data) {
    }
}
