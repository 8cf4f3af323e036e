/*
 * Lists the event stages as a searchable list with an optional rotating sponsor header.
 * onViewCreated builds the event-type filter manager from the fragment arguments, and onResume
 * asks ModelCore for a data set, passing this fragment. load picks the stage ids from the filter
 * and the track-schedule preference. onReady fills the adapter and wires a debounced search box
 * whose queries rebuild the adapter through filterStages. The sponsor timer runs only while the
 * fragment is marked visible to the user and data has arrived.
 */
package com.bridania.master.lineup.whenwhere;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.widget.SearchView;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.sponsor.RotatingSponsorView;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.lineup.stage.StageAdapter;
import com.bridania.master.lineup.stage.StageDataSet;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WhereFragment extends BaseWhenWhereFragment {
    /**
     * Holds the current search subscription; created with each view, cleared on each onReady and
     * disposed in onDestroyView.
     */
    private CompositeDisposable disposables;
    /**
     * Read by getDataSetName, load and updateAdapter, so it must exist before any data set is
     * requested.
     */
    public EventTypeFilteringManager mEventTypeFilteringManager;
    /**
     * Inflated only if sponsors exist when the view is created; otherwise this and sponsorView
     * stay null, which the timer and header code check.
     */
    private View sponsorBanner;
    private RotatingSponsorView sponsorView;
    /**
     * Remembers the last setUserVisibleHint value, so onReady can start the sponsor timer when
     * data arrives after the fragment became visible.
     */
    private boolean userVisible = false;

    public static final String TAG = "WhereFragment";

    @Override
    public void onResume() {
        super.onResume();

        // Requested on every resume, so each return to the fragment delivers a fresh data set to
        // onReady.
        ModelCore.getCore().requestDataSet(TAG, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments must be set on the fragment; a missing id array is passed on as null.
        long[] idList = getArguments().getLongArray("event_type_filter_ids");
        String filterType = getArguments().getString("event_filter_type");

        disposables = new CompositeDisposable();
        mEventTypeFilteringManager = new EventTypeFilteringManager(idList, filterType);
        // Registered before super.onViewCreated so the base setup already has the filter manager.
        setEventTypeFilterManager(mEventTypeFilteringManager);

        super.onViewCreated(view, savedInstanceState);

        // The spinner appears only until the first data set arrives, because onReady sets the
        // flag.
        if (! mHasShownProgressSpinner) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        if (SponsorsCache.hasSponsors()) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Inflated with no parent; addHeader later attaches it to the list as a header.
            sponsorBanner = inflater.inflate(R.layout.rotating_sponsor_banner, null);
            sponsorView = sponsorBanner.findViewById(R.id.sponsor_view);
        }
    }

    @Override
    public String getDataSetName() {
        // Filtered lists get the id string appended, so each filter gives a distinct name from
        // plain "Where".
        String dataSetName = "Where";

        if (mEventTypeFilteringManager.isFiltering()) {
            dataSetName += " " + mEventTypeFilteringManager.getIdListString();
        }

        return dataSetName;
    }

    @Override
    public DataSet load() {
        StageDataSet dataSet = new StageDataSet();
        List<Long> stageIds;

        Database appDatabase = DatabaseFactory.getAppDatabase();

        // Four cases: a filter plus track schedule narrows by both event types and the user's
        // selected categories, a filter alone narrows by event types, track schedule alone narrows
        // by category, and neither returns every stage.
        if (mEventTypeFilteringManager.isFiltering() && PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            // Selected category ids come from the user database and are joined into one string for
            // the query.
            String categoryIds = Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()));

            if (mEventTypeFilteringManager.isIncluding()) {
                stageIds = ModelQueries.getCategorizedStageIdsWithEventTypeIds(appDatabase, mEventTypeFilteringManager.getIdListString(), categoryIds);
            } else {
                stageIds = ModelQueries.getCategorizedStageIdsNotWithEventTypeIds(appDatabase, mEventTypeFilteringManager.getIdListString(), categoryIds);
            }
        } else if (mEventTypeFilteringManager.isFiltering()) {
            if (mEventTypeFilteringManager.isIncluding()) {
                stageIds = ModelQueries.getStageIdsWithEventTypeIds(appDatabase, mEventTypeFilteringManager.getIdListString());
            } else {
                stageIds = ModelQueries.getStageIdsNotWithEventTypeIds(appDatabase, mEventTypeFilteringManager.getIdListString());
            }
        } else if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            String categoryIds = Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()));
            stageIds = ModelQueries.getCategorizedStageIds(appDatabase, categoryIds);
        } else {
            stageIds = ModelQueries.getAllStages(appDatabase);
        }

        // The chosen ids are turned into Stage objects for the adapter.
        dataSet.stageList = Stage.getStagesFromStageIds(stageIds);

        return dataSet;
    }

    @Override
    public void onReady(DataSet dataset) {
        try {
            // A detached fragment has no views to update, so the result is dropped.
            if (getActivity() == null) { return; }

            mProgressBar.setVisibility(View.GONE);
            mHasShownProgressSpinner = true;

            updateAdapter(dataset);

            // load always builds a StageDataSet, so the cast holds.
            final List<Stage> stageList = ((StageDataSet) dataset).stageList;
            final SearchView searchView = getSearchView();

            // With no stages only the empty layout is shown; no search box, subscription or
            // sponsor timer is set up.
            if (stageList.size() == 0) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                searchView.setVisibility(View.VISIBLE);

                // Each data set (one per resume) replaces the search subscription of the last one.
                disposables.clear();
                // RxBinding emits the current query on subscribe, so filterStages runs once at
                // once; debounce then waits for a 300 ms pause in typing.
                Disposable querySubscription = RxSearchView
                    .queryTextChanges(searchView)
                    .debounce(300, TimeUnit.MILLISECONDS)
                    .map(new Function<CharSequence, String>() {
                        @Override
                        public String apply(CharSequence text) throws Exception {
                            return text.toString();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(query -> filterStages(stageList, query));

                disposables.add(querySubscription);

                // Covers the case where the fragment was already visible before its data arrived.
                if (userVisible) { startSponsorTimer(); }
            }
        } catch(IllegalStateException e) {
            // An IllegalStateException here is printed and the rest of the update skipped.
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops sponsor rotation while the fragment is paused.
        if (sponsorView != null && SponsorsCache.hasSponsors()) { sponsorView.stopTimer(); }
    }

    private void updateAdapter(DataSet dataSet) {
        StageDataSet stageDataSet = (StageDataSet) dataSet;

        // The filter manager is passed to the adapter only while filtering.
        if (mEventTypeFilteringManager.isFiltering()) {
            setListAdapter(new StageAdapter(getActivity(), stageDataSet, mEventTypeFilteringManager));
        } else {
            setListAdapter(new StageAdapter(getActivity(), stageDataSet));
        }
    }

    protected void addHeader() {
        // Returns with no view, or if a header is already attached, so the banner is never added
        // twice.
        if (getView() == null || getListView().getHeaderViewsCount() > 0) { return; }

        // Needs both cached sponsors and the lineup-sponsors preference; sponsorBanner is non-null
        // only if sponsors existed when the view was created.
        if (SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled()) {
            ListAdapter tempAdapter = null;

            // detach the adapter while the header view is added, then restore it
            if (getListAdapter() != null) {
                tempAdapter = getListAdapter();
                setListAdapter(null);
            }
            // The false flag makes the banner header not selectable.
            getListView().addHeaderView(sponsorBanner, null, false);
            if (tempAdapter != null) { setListAdapter(tempAdapter); }
        }
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    private void startSponsorTimer() {
        // Both are null when no sponsors existed at view creation, in which case there is nothing
        // to rotate.
        if (sponsorView != null && sponsorBanner != null) {
            sponsorView.startTimer();
        }
    }

    @Override
    public void onDestroyView() {
        // Ends the search subscription with the view; a disposed container cannot be reused, so
        // onViewCreated creates a new one.
        disposables.dispose();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        userVisible = isVisibleToUser;

        // Starts rotation when the fragment becomes visible and stops it when hidden.
        if (isVisibleToUser && sponsorBanner != null) {
            startSponsorTimer();
        } else if(!isVisibleToUser && sponsorView != null) {
            sponsorView.stopTimer();
        }
    }

    private void filterStages(List<Stage> sourceList, String query) throws Exception {
        // Debounced results can arrive after the view is gone; those are ignored.
        if (getView() == null) { return; }

        // The sponsor header is removed while a query is typed and restored by addHeader once the
        // query is empty again.
        if (sponsorBanner != null && getListView().getHeaderViewsCount() > 0 && !query.isEmpty()) {
            getListView().removeHeaderView(sponsorBanner);
        }

        if (getListView().getHeaderViewsCount() == 0 && query.isEmpty()) { addHeader(); }

        final List<Stage> filteredList = new ArrayList<>();

        for (Stage stage : sourceList) {
            // Case-insensitive substring match: the query "main" keeps "Main Stage", and an empty
            // query keeps every stage.
            if (stage.getName().toLowerCase().contains(query.toLowerCase())) {
                filteredList.add(stage);
            }
        }

        StageDataSet stageDataSet = new StageDataSet();
        stageDataSet.stageList = filteredList;

        updateAdapter(stageDataSet);
        // The empty layout stays hidden even when no stage matches the query.
        mEmptyLayout.setVisibility(View.GONE);
    }
}
