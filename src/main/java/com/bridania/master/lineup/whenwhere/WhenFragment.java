/*
 * Shows scheduled events as a list with day and time separator rows, optionally limited to or
 * excluding a set of event type ids, with a date spinner in the options menu, a title search box
 * and a rotating sponsor header. onResume asks ModelCore for a data set and passes this fragment;
 * load builds the day list and event list, and onReady shows them, wires the search box and
 * triggers the menu. showEvents records where each day begins in mDayIndexArray. That array links
 * the spinner and the list: picking a day scrolls the list, and scrolling moves the spinner.
 * Search queries are filtered off the main thread by LoadDataTask, which hands a new data set back
 * to showEvents.
 */
package com.bridania.master.lineup.whenwhere;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventTimeSeparatorFactory;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.sponsor.RotatingSponsorView;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.bridania.master.view.ViewUtils;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WhenFragment extends BaseWhenWhereFragment {

    private static final String LOG_TAG = "WhenFragment";

    /**
     * Days that have events under the current filter, refilled by each load call;
     * onCreateOptionsMenu builds the spinner adapter from it, so it stays null until the first
     * load.
     */
    protected List<ScheduleDay> mDays;

    /**
     * Set by showEvents when at least one day start was found; onCreateOptionsMenu adds the date
     * spinner only while this is true.
     */
    protected boolean mShowDateSpinner = false;
    /**
     * Read once when the fragment is built. When true, load queries only the selected day and
     * picking a day reloads the list; when false, every day is listed and the spinner only
     * scrolls.
     */
    protected boolean onlyShowSelectedDayEvents = PreferencesFactory.getActiveAppPreferences().getShowSelectedDayEvents();

    protected EventTypeFilteringManager mEventTypeFilterManager;
    /**
     * List positions where each day begins, in spinner order, so entry i is the first row of
     * spinner day i; rebuilt by every showEvents call.
     */
    protected List<Integer> mDayIndexArray = new ArrayList<>();
    protected SeparatorAdapter<EventCellData> mSeparatorAdapter;

    protected DaysAdapter mDaysAdapter;

    private AdapterView.OnItemSelectedListener spinnerListener;
    private Spinner dateSpinner;
    /**
     * Spinner state kept in onDestroyOptionsMenu and applied when the menu is rebuilt, so the
     * chosen day survives menu invalidation.
     */
    private Parcelable savedSpinnerState;

    /**
     * When true, the spinner jumps to today's date each time the menu is built and the spinner
     * exists.
     */
    private boolean showToday = PreferencesFactory.getActiveAppPreferences().getTimesShowToday();

    private View sponsorBannerView;
    private RotatingSponsorView sponsorView;
    /**
     * Mirrors the last setUserVisibleHint value so onReady starts the sponsor timer only when the
     * page is visible.
     */
    private boolean userVisible = false;
    /**
     * Becomes true at the first non-empty query; after that an empty query also refilters, which
     * brings back the full list when the search is cleared.
     */
    private boolean searchedOnce = false;

    /**
     * Created in onViewCreated, cleared by each onReady that wires search, and disposed in
     * onDestroyView.
     */
    private CompositeDisposable disposables;

    /**
     * Instantiate the Fragment with no filters
     */
    public static WhenFragment newInstance() {
        // Null ids are stored under the filter key, which the filter manager receives in
        // onViewCreated.
        return newInstance(null);
    }

    /**
     * Instantiate the Fragment with event type filters
     *
     * @param eventTypeIds Set of EventTypes to apply filters
     */
    public static WhenFragment newInstance(long[] eventTypeIds) {
        final WhenFragment f = new WhenFragment();
        final Bundle args = new Bundle();
        // Same key onViewCreated reads back; the filter type key is not written here.
        args.putLongArray("event_type_filter_ids", eventTypeIds);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Arguments are required here; both newInstance methods set them (without filters, no ids).
        long[] eventTypeIds = args.getLongArray("event_type_filter_ids");

        // newInstance puts no value under this key, so for fragments made by newInstance this
        // reads null.
        String eventFilterType = args.getString("event_filter_type");
        disposables = new CompositeDisposable();
        // One manager serves the day query, the data set name, the event queries in load and the
        // detail intent, so all of them apply the same filter.
        mEventTypeFilterManager = new EventTypeFilteringManager(eventTypeIds,eventFilterType);
        setEventTypeFilterManager(mEventTypeFilterManager);

        //don't show progress spinner if coming back from detail page
        if(!mHasShownProgressSpinner) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        // The banner is inflated once, with no parent; addHeader attaches it to the list later and
        // the sponsor timer methods drive its view.
        if(SponsorsCache.hasSponsors()) {
            sponsorBannerView = LayoutInflater.from(getActivity()).inflate(R.layout.rotating_sponsor_banner, null);
            sponsorView = sponsorBannerView.findViewById(R.id.sponsor_view);
        }

        // Keeps the spinner on the day shown at the top of the list; this applies only when all
        // days are listed and the spinner exists.
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!onlyShowSelectedDayEvents) {
                    if (isDateSpinnerInitialized()) {
                        //check what day is currently at top of list and change selected in Dropdown accordingly
                        for (int index = 0; index < mDayIndexArray.size(); index++) {
                            int start = mDayIndexArray.get(index);
                            // A day spans from its start to the next day's start; the last day
                            // ends at totalItemCount - 1. Example: starts [0, 12, 30] with 50 rows
                            // and first visible row 15 fall in day 1.
                            int end = mDayIndexArray.size() > index + 1 ? mDayIndexArray.get(index + 1) : totalItemCount - 1;

                            if (firstVisibleItem >= start && firstVisibleItem < end) {
                                if (getSelectedDatePosition() != index) {
                                    // Passing false detaches the spinner listener for this change,
                                    // so the new selection does not scroll the list back.
                                    setSelectedDatePosition(index, false);
                                }
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //nothing
            }
        });
    }

    /**
     * Picks one of three day queries: all days with events, days with the listed event types, or
     * days with events outside those types.
     */
    protected List<ScheduleDay> getScheduleDaysList() {
        List<ScheduleDay> scheduleDaysList;

        if(!mEventTypeFilterManager.isFiltering()) {
            scheduleDaysList = ScheduleDay.getDaysWithEvents();
        } else {
            if (mEventTypeFilterManager.isIncluding()) {
                scheduleDaysList = ScheduleDay.getDaysWithEventsWithEventTypes(mEventTypeFilterManager.getIdListString());
            } else {
                scheduleDaysList = ScheduleDay.getDaysWithEventsNotWithEventTypes(mEventTypeFilterManager.getIdListString());
            }
        }

        return scheduleDaysList;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws existing rows before the new data set arrives, so shown rows reflect changes
        // made while the page was away.
        if (mSeparatorAdapter != null) {
            mSeparatorAdapter.notifyDataSetChanged();
        }

        // The current time in milliseconds is sent as the request's first argument; ModelCore
        // later calls back into load and onReady on this fragment.
        ModelCore.getCore().requestDataSet(String.valueOf(System.currentTimeMillis()),this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(sponsorView != null && SponsorsCache.hasSponsors()) {
            sponsorView.stopTimer();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the debounced search subscription before the list view goes away.
        disposables.dispose();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // False until showEvents finds a day, so the first menu build after onReady may have no
        // spinner until the menu is invalidated.
        if (mShowDateSpinner) {
            inflater.inflate(R.menu.when_menu, menu);

            MenuItem dateItem;
            try {
                dateItem = menu.findItem(R.id.when_spinner);
                dateItem.setTitle(R.string.menu_date_spinner_title);
            } catch (NoSuchFieldError e) {
                e.printStackTrace();
                return;
            }

            dateSpinner = (Spinner) MenuItemCompat.getActionView(dateItem);
            ViewUtils.setSpinnerColor(dateSpinner, getResources());

            // The adapter is rebuilt from mDays on every menu build, so it shows the days from the
            // last load.
            mDaysAdapter = new DaysAdapter(getActivity(), mDays);

            dateSpinner.setAdapter(mDaysAdapter);

            // The listener is created once and reused; setSelectedDatePosition detaches and
            // reattaches this same instance.
            if (spinnerListener == null) {
                spinnerListener = new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        WhenFragment.this.onSelectedDayChange(position);
                        mDaysAdapter.onDaySelected(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {}
                };
            }

            if (savedSpinnerState != null) { //maintain the selected date
                dateSpinner.onRestoreInstanceState(savedSpinnerState);
            }

            // set the listener on the handler queue so that it is set after the layout passes are done
            dateSpinner.post(new Runnable() {
                @Override
                public void run() {
                    dateSpinner.setOnItemSelectedListener(spinnerListener);
                    // Selects today with selectedFromMenu true, so the listener stays attached and
                    // the list scrolls or reloads to today.
                    if ( showToday && isDateSpinnerInitialized()) {
                        Calendar today = TimeUtils.getCurrentCalendar();
                        int position = mDaysAdapter.getPositionOnDate(null, today);
                        setSelectedDatePosition(position, true);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        if (dateSpinner != null) { //maintain the selected date
            // The spinner's state is saved whenever the menu had one, so the selection is kept
            // across menu rebuilds.
            savedSpinnerState = dateSpinner.onSaveInstanceState();
        }
        super.onDestroyOptionsMenu();
    }

    @Override
    public String getDataSetName() {
        if (mEventTypeFilterManager.isFiltering()) {
            return "When_" + mEventTypeFilterManager.getIdListString();
        } else {
            return "When";
        }
    }

    @Override
    public DataSet load() {
        mDays = getScheduleDaysList();

        Database appDatabase = DatabaseFactory.getAppDatabase();
        DataSet dataSet = new EventsDataSet();

        List<EventCellData> dayOfEventsList;
        List<ScheduleDay> selectedDay = new ArrayList<>();

        // In selected-day mode the spinner's current day is used, or the first day before the
        // spinner exists; with no days the list stays empty and every event is queried.
        if(onlyShowSelectedDayEvents) {
            if (mDaysAdapter != null) {
                selectedDay.add(mDaysAdapter.getSelectedDay());
                Log.d(LOG_TAG, "Days size = " + selectedDay.size());
                Log.d(LOG_TAG, "Selected schedule day = " + mDaysAdapter.getSelectedDay().getName());
            } else {
                if(mDays.size() > 0) {
                    //add first day
                    selectedDay.add(mDays.get(0));
                }
            }
        }

        if(!mEventTypeFilterManager.isFiltering()) {
            // The time range runs from the first selected day's start to the last one's end; with
            // one day, that is just its start and end.
            if(selectedDay.size() > 0){
                dayOfEventsList = ModelQueries.getEventDataByTime(appDatabase, selectedDay.get(0).getStart(),
                        selectedDay.get(selectedDay.size()-1).getEnd());
            } else {
                dayOfEventsList = ModelQueries.getAllEventData(appDatabase);
            }
        } else {
            if(selectedDay.size() > 0){
                if (mEventTypeFilterManager.isIncluding()) {
                    dayOfEventsList = ModelQueries.getEventsByTimeWithEventFilterIds(appDatabase, selectedDay.get(0).getStart(),
                            selectedDay.get(selectedDay.size()-1).getEnd(),mEventTypeFilterManager.getIdListString());
                } else {
                    dayOfEventsList = ModelQueries.getEventsByTimeNotWithEventFilterIds(appDatabase, selectedDay.get(0).getStart(),
                            selectedDay.get(selectedDay.size()-1).getEnd(),mEventTypeFilterManager.getIdListString());
                }
            } else {
                if (mEventTypeFilterManager.isIncluding()) {
                    dayOfEventsList = ModelQueries.getAllEventsWithEventTypes(appDatabase, mEventTypeFilterManager.getIdListString());
                } else {
                    dayOfEventsList = ModelQueries.getAllEventsNotWithEventTypes(appDatabase, mEventTypeFilterManager.getIdListString());
                }
            }
        }

        // A copy is filtered so removing rows does not change the list being iterated below.
        List<EventCellData> filteredCategoryList = new ArrayList<>(dayOfEventsList);

        boolean trackScheduleEnabled = PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled();

        // When tracking is on, only events in the user's selected categories are kept. Example:
        // day events 5 and 8 with selected category events [8] keep only event 8.
        if(trackScheduleEnabled) {
            List<Long> categorySelectedEventsList;
            Database userDatabase = DatabaseFactory.getUserDatabase();
            List<Long> categoryIds = ModelQueries.getSelectedCategories(userDatabase);
            String categoryIdString = Utils.convertLongArrayListToString(categoryIds);

            //if loading day of events, get subset of selected events
            // if not, get list of by category
            categorySelectedEventsList = ModelQueries.getAllCategorizedEvents(appDatabase,
                    categoryIdString);

            //filter category events against day of events and add to category list if day schedule includes them
            for(int i = 0; i < dayOfEventsList.size(); i++){
                if (!categorySelectedEventsList.contains(dayOfEventsList.get(i).getEventId())){
                    filteredCategoryList.remove(dayOfEventsList.get(i));
                }
            }
        }

        ((EventsDataSet) dataSet).eventCellData = filteredCategoryList;

        return dataSet;
    }

    /**
     * Runs when a requested data set is ready: hides progress, shows the empty view or wires
     * search, then builds or refreshes the list.
     */
    @Override
    public void onReady(final DataSet dataSet) {
        try{
            // A detached fragment has no activity, so the result is dropped.
            if(getActivity() == null) {
                return;
            }

            // Enabling the menu lets onCreateOptionsMenu build the date spinner once
            // mShowDateSpinner is set.
            setHasOptionsMenu(true);
            mProgressBar.setVisibility(View.GONE);
            // Later onViewCreated calls see this and skip the progress spinner.
            mHasShownProgressSpinner = true;

            final List<EventCellData> eventCellData = ((EventsDataSet) dataSet).eventCellData;

            // With no events, the empty view is shown and neither search nor sponsor header is
            // wired.
            if (eventCellData.size() == 0) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                SearchView searchView = getSearchView();
                searchView.setVisibility(View.VISIBLE);

                addHeader();

                // Typing is debounced by 300 ms, and results are delivered on the main thread
                // because filterEvents touches views. It replaces the subscription of the last data
                // set (one per resume) and is disposed in onDestroyView.
                disposables.clear();
                Disposable subscribe = RxSearchView.queryTextChanges(searchView)
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .map(WhenFragment::toQueryString)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(s -> filterEvents(eventCellData, s));

                disposables.add(subscribe);

                if(userVisible) {
                    startSponsorTimer();
                }
            }

            // The list is built only when no adapter exists yet; otherwise the existing adapter is
            // told to redraw.
            if(mSeparatorAdapter == null || getListAdapter() == null) {
                showEvents(dataSet);

                // With no spinner the menu is rebuilt at once; with a spinner and showToday, the
                // rebuild waits for the list's queue so today's selection runs after the new rows
                // are set.
                if(!mShowDateSpinner) {
                    getActivity().supportInvalidateOptionsMenu();
                } else if (showToday && isDateSpinnerInitialized()) {
                    getListView().post(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().invalidateOptionsMenu();
                        }
                    });
                }
            } else {
                mSeparatorAdapter.notifyDataSetChanged();
            }
        } catch(IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each CharSequence from the search view into a String inside the Rx map step.
     */
    private static String toQueryString(CharSequence input) throws Exception {
        return input.toString();
    }

    /**
     * Runs on the main thread for each debounced query. A non-empty query removes the sponsor
     * header, and an empty one adds it back, before the title filter runs.
     */
    private void filterEvents(List<EventCellData> events, String query) throws Exception {
        if (query != null && !query.isEmpty() || searchedOnce) {
            searchedOnce = true;
            if(getView() != null) {
                if(sponsorBannerView != null && getListView().getHeaderViewsCount() > 0 && !query.isEmpty()) {
                    getListView().removeHeaderView(sponsorBannerView);
                }
                if(getListView().getHeaderViewsCount() == 0 && query.isEmpty()) {
                    addHeader();
                }
                // The task filters the events of the current data set, not a fresh query, and its
                // result replaces the list adapter through showEvents.
                LoadDataTask task = new LoadDataTask(new LoadDataTask.Callback() {
                    @Override
                    public void onComplete(EventsDataSet data) {
                        showEvents(data);
                        mEmptyLayout.setVisibility(View.GONE);
                    }
                }, query, events);
                task.execute();
            }
        }
    }

    /**
     * Builds a new adapter with day and time separators, then records where each day starts so the
     * spinner and the list can follow each other.
     */
    private void showEvents(DataSet dataSet) {

        if (getActivity() == null || dataSet == null) {
            return;
        }

        EventsAdapter eventsAdapter = new EventsAdapter((EventsDataSet)dataSet);

        eventsAdapter.setOnEventClickListener(new EventsAdapter.OnEventClickListener() {
            @Override
            public void onEventItemClicked(long eventId, long artistId) {
                Intent intent = ArtistDetailActivity.createEventIntent(getActivity(), artistId, eventId,
                        mEventTypeFilterManager.getEventTypeIds(), mEventTypeFilterManager.getEventFilterType());
                startActivity(intent);
            }
        });

        List indexerList = new ArrayList<>();
        indexerList.add(new EventDaySeparatorFactory(getActivity()));
        indexerList.add(new EventTimeSeparatorFactory(getActivity()));

        mSeparatorAdapter = new SeparatorAdapter<>(eventsAdapter, indexerList);
        mDayIndexArray.clear();

        int startIndex = 0;
        int adjust = 0;
        // With a header row, 0 stands for the first day, and adjust shifts adapter positions by
        // one to list positions. Example: a null pair at adapter positions 10 and 11 gives list
        // position 11, or 10 without a header.
        if (getHeaderCount() > 0) {
            mDayIndexArray.add(0);
            adjust ++;
            startIndex = 2;
        }
        for (int i = startIndex; i < mSeparatorAdapter.getCount(); i++) {
            if (mSeparatorAdapter.getItem(i) == null && mSeparatorAdapter.getItem(i + 1) == null) {
                // Two nulls in the adapter mean that the next position holds a date separator
                mDayIndexArray.add(i + adjust);
            }
        }

        // The spinner is shown only if at least one day start was recorded.
        mShowDateSpinner = !mDayIndexArray.isEmpty();

        setListAdapter(mSeparatorAdapter);
    }

    /**
     * Called by the spinner listener. In selected-day mode it reloads and rebuilds the list on the
     * calling thread; otherwise it scrolls to the day's start and ignores positions past the
     * array.
     */
    public void onSelectedDayChange(int position) {
        if(onlyShowSelectedDayEvents) {
            mDaysAdapter.onDaySelected(position);
            showEvents(load());

        } else {
            if (position < mDayIndexArray.size()) {
                getListView().setSelection(mDayIndexArray.get(position));
                Log.d(LOG_TAG, "Setting list position to " + mDayIndexArray.get(position));
            }
        }
    }

    /**
     * A change made in code detaches the listener first, so onSelectedDayChange does not fire, and
     * reattaches it on the spinner's queue after the selection settles. dateSpinner must be
     * non-null.
     */
    public void setSelectedDatePosition(int itemPosition, boolean selectedFromMenu) {
        if(!selectedFromMenu) {
            dateSpinner.setOnItemSelectedListener(null);
        }
        dateSpinner.setSelection(itemPosition);
        if (!selectedFromMenu) {
            dateSpinner.post(new Runnable() {
                @Override
                public void run() {
                    dateSpinner.setOnItemSelectedListener(spinnerListener);
                }
            });
        }
        mDaysAdapter.onDaySelected(itemPosition);
    }

    public int getSelectedDatePosition() {
        return dateSpinner.getSelectedItemPosition();
    }

    public boolean isDateSpinnerInitialized() {
        return dateSpinner != null;
    }

    /**
     * The header is added once, and only while a view exists, sponsors are cached and lineup
     * sponsors are enabled.
     */
    protected void addHeader() {
        if ((getView() == null || getListView().getHeaderViewsCount() > 0)) return;

        if (SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled()) {
            // Clear list adapter, the adapter must be set after adding header views otherwise the list
            // view may become invisible (see ListView.setAdapter's documentation)
            ListAdapter listAdapter = null;
            if (getListAdapter() != null) {
                listAdapter = getListAdapter();
                setListAdapter(null);
            }

            getListView().addHeaderView(sponsorBannerView, null, false);

            if (listAdapter != null) {
                setListAdapter(listAdapter);
            }
        }
    }

    /**
     * Uses the same test as addHeader, not the list view's real header count; showEvents relies on
     * it to offset day positions.
     */
    public int getHeaderCount() {
        if (SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled()) {
            return 1;
        } else {
            return 0;
        }
    }

    private void startSponsorTimer(){
        if(sponsorView != null && sponsorBannerView != null) {
            sponsorView.startTimer();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if(isVisibleToUser && sponsorBannerView != null) {
            startSponsorTimer();
        } else if(!isVisibleToUser && sponsorView != null){
            sponsorView.stopTimer();
        }
    }

    /**
     * Filters events by title on a background thread and returns the matches in a new data set;
     * onPostExecute hands it to the callback on the main thread.
     */
    public static class LoadDataTask extends AsyncTask<Void, Void, EventsDataSet> {

        private Callback callback;
        private String query;
        private List<EventCellData> events;

        public LoadDataTask(Callback callback, String query, List<EventCellData> events) {
            this.callback = callback;
            this.query = query;
            this.events = events;
        }

        public interface Callback {
            void onComplete(EventsDataSet data);
        }

        @Override
        protected EventsDataSet doInBackground(Void... voids) {
            List<EventCellData> filteredEvents = new ArrayList<>();
            for (EventCellData event : events) {
                // Case-insensitive substring match on the title. Example: the query "Jazz" keeps
                // the title "Late jazz set".
                if (event.getEventTitle().toLowerCase().contains(query.toLowerCase())) {
                    filteredEvents.add(event);
                }
            }
            EventsDataSet eventsDataSet = new EventsDataSet();
            eventsDataSet.eventCellData = filteredEvents;
            return eventsDataSet;
        }

        @Override
        protected void onPostExecute(EventsDataSet eventsDataSet) {
            if (callback != null) {
                callback.onComplete(eventsDataSet);
            }
        }
    }
}
