/*
 * Shows one stage's profile screen: a header, an about tab with the stage's bio and address, and a
 * schedule of the events held at the stage that can be narrowed to a single day. The stage id and
 * the optional event-type filter come from the fragment arguments. onAttach builds the filter
 * first, then onViewCreated loads the stage and its address, binds the header and about views, and
 * requests an events data set. load() runs that query off the view code and onReady turns the
 * result into an EventsAdapter that refreshSchedule draws. The days spinner in the options menu
 * re-filters that adapter and redraws the schedule.
 */
package com.bridania.master.lineup.stage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventTimeSeparatorFactory;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.whenwhere.DaysAdapter;
import com.bridania.master.map.MapActivity;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.share.Share;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;
import com.bridania.master.view.ViewUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the DataSet loader for its own schedule: ModelCore is handed this fragment, calls load()
 * to build the EventsDataSet, and delivers it to onReady.
 */
public class StageFragment extends ProfileFragment implements DataSet.DataSetLoader {
    private static final String TAG = "StageFragment";

    /**
     * Stays null if the stage lookup in onViewCreated throws, so most methods check it before use.
     */
    protected Stage mStage;
    protected StageAddress mStageAddress;
    protected EventsAdapter mAdapter;
    protected Callback mCallback;
    protected TextView detailText;
    /**
     * Starts true and turns false only when bindAboutData loads a real bio; it then decides
     * whether the empty layout shows and what onClickReadMore receives.
     */
    protected boolean aboutIsEmpty = true;
    /**
     * Filled by setupDaysSpinner with the days that have events at this stage, or set to null when
     * no stage is loaded.
     */
    protected List<ScheduleDay> mDays;

    private EventTypeFilteringManager filteringManager;

    public StageFragment() {}

    /**
     * The three argument keys written here are read back in onAttach and onViewCreated, so the
     * strings must stay identical in all three places.
     */
    public static StageFragment newInstance(long stageId, long[] eventTypeFilterIds, String eventFilterType) {
        StageFragment fragment = new StageFragment();

        Bundle args = new Bundle();
        args.putLong("stage_id", stageId);
        args.putLongArray("event_type_filter_ids", eventTypeFilterIds);
        args.putString("event_filter_type", eventFilterType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallback = castActivity(Callback.class);
        long[] eventTypeFilters = getArguments().getLongArray("event_type_filter_ids");
        String eventFilterType = getArguments().getString("event_filter_type");
        // Built in onAttach so it exists before onViewCreated, load() and the spinner listener
        // read it.
        filteringManager = new EventTypeFilteringManager(eventTypeFilters, eventFilterType);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        long stageId = getArguments().getLong("stage_id");
        // Any failure is only printed, so mStage or mStageAddress can stay null and the rest of
        // the screen still binds with whatever did load.
        try {
            mStage = (Stage) ModelCore.getCore().requestModel(Model.ModelType.STAGE, stageId);
            mStageAddress = ModelQueries.getStageAddressFromStageId(DatabaseFactory.getAppDatabase(), stageId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setMinScrollHeight();

        bindAllData();

        // Without a stage no data set is requested, so onReady never runs and mAdapter stays null.
        // The filter id string is appended to the key so filtered and unfiltered requests for the
        // same stage use different keys.
        if (mStage != null) {
            if (!filteringManager.isFiltering()) {
                ModelCore.getCore().requestDataSet("Stage" + mStage.getId(), this);
            } else {
                ModelCore.getCore().requestDataSet("Stage" + mStage.getId() + filteringManager.getIdListString(), this);
            }
        }
    }

    @Override
    public void onPause() {
        // Pauses the current adapter before the fragment itself pauses; onResume does not resume
        // it again, because onReady resumes each new adapter.
        if (mAdapter != null) {
            mAdapter.onPause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (detailText != null) {
            detailText.setTextColor(Color.WHITE);
        }

        // Analytics
        if (mStage != null) {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_stage_detail), mStage.getName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        setupDaysSpinner(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Inflates the spinner menu and fills its action view with the stage's days. The "all days"
     * entry is turned on, and the listener code treats it as position 0.
     */
    public void setupDaysSpinner(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.spinner_menu, menu);

        if (mStage != null) {
            mDays = ScheduleDay.getDaysWithEventsAtStage(mStage.getId());
        } else {
            mDays = null;
        }
        final DaysAdapter daysAdapter = new DaysAdapter(getActivity(), mDays);
        daysAdapter.setHasAllDays(true);
        final Spinner spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.menu_spinner));
        ViewUtils.setSpinnerColor(spinner, getResources());
        spinner.setAdapter(daysAdapter);

        // The item-selected listener is attached in a runnable posted to the spinner, so it is
        // registered on a later pass of the UI thread rather than while the menu is being built.
        spinner.post(new Runnable() {
            @Override
            public void run() {
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        daysAdapter.onDaySelected(position);

                        // Position 0 means all days: passing null for both day bounds leaves the
                        // stage's events unrestricted by day. The event-type ids and include flag
                        // are added only when a filter is active.
                        if (daysAdapter.hasAllDays() && position == 0 && mStage != null && mAdapter != null) {
                            if (filteringManager.isFiltering()) {
                                mAdapter.filter(mStage.getId(), null, null, filteringManager.getEventTypeIds(), filteringManager.isIncluding());
                            } else {
                                mAdapter.filter(mStage.getId(), null, null);
                            }
                            refreshSchedule();
                            return;
                        }

                        // A real day is passed as both the start and end bound, so only that day's
                        // events stay in the adapter before the schedule is redrawn.
                        ScheduleDay selectedDay = (ScheduleDay) parent.getItemAtPosition(position);
                        if (mAdapter != null && mStage != null) {
                            if (filteringManager.isFiltering()) {
                                mAdapter.filter(mStage.getId(), selectedDay, selectedDay, filteringManager.getEventTypeIds(), filteringManager.isIncluding());
                            } else {
                                mAdapter.filter(mStage.getId(), selectedDay, selectedDay);
                            }
                            refreshSchedule();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The map item opens MapActivity through onClickMap; any other item goes to the parent's
        // handling.
        if (item.getItemId() == R.id.menu_map) {
            onClickMap();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean canShare() {
        // Sharing needs both a loaded stage and the app preference that enables stage sharing.
        return mStage != null && PreferencesFactory.getActiveAppPreferences().isStageSharingEnabled();
    }

    @Override
    public boolean canLike() {
        return false;
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    @Override
    public String getAnalyticModelName() {
        return "Stage";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The read-more container registered in bindAboutData lands here; other clicks go to the
        // parent.
        if (id == R.id.artist_detail_about_read_container) {
            onClickReadMore(aboutIsEmpty);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onClickMap() {
        // go to map
        Intent i = new Intent(getContext(), MapActivity.class);
        Bundle b = new Bundle();

        // Requires mStage to be non-null. The map screen gets the stage's preferred map id plus a
        // STAGE pin type and the stage id to mark.
        b.putLong("map_id", mStage.getPreferredMapId());
        b.putString("pin_type", "STAGE");
        b.putLong("pin_id", mStage.getId());
        i.putExtras(b);
        getContext().startActivity(i);
    }

    /**
     * The schedule tab is always added, and the about tab only when the bio is non-null and
     * non-empty. sortTabs then orders them by each tab's preference-driven sort order, and the
     * names are passed to setupProfileTabs in that sorted order.
     */
    public void setTabs(Stage stage) {
        ArrayList<TabDataSet> tabs = new ArrayList<>();

        tabs.add(new TabDataSet(1, mProfileSchedule, getSortOrder(AppPreferences.ProfileTab.STAGE_SCHEDULE)));

        if (stage.getBio() != null && !stage.getBio().equalsIgnoreCase("")) {
            tabs.add(new TabDataSet(0, mProfileAbout, getSortOrder(AppPreferences.ProfileTab.STAGE_ABOUT)));
        }

        sortTabs(tabs);

        ArrayList<String> tabNames = new ArrayList<>();
        for (TabDataSet tab : tabs) {
            tabNames.add(tab.name);
        }

        setupProfileTabs(tabNames);
    }

    /**
     * Header first, then about; both tolerate a null mStage.
     */
    protected void bindAllData() {
        bindHeaderData();
        bindAboutData();
    }

    protected void bindHeaderData() {
        // check if the object has been loaded yet
        if (mStage != null) {
            setupHeaderTitle(mStage.getName());

            // A preferred map id of 0 means no map, so the "see on map" location link is only
            // shown when the id is non-zero.
            if (mStage.getPreferredMapId() != 0) {
                setupHeaderLocation(getString(R.string.see_on_map), true);
            }

            // background image
            ImageLoader.loadImageWithPlaceholder(getActivity(), mStage.getBigImageUrl(), getProfileImageView(), R.drawable.profile_default_header_bg);
        }
    }

    /**
     * Inflates a fresh about view on every call and hands it to addAboutItem, so the parent owns
     * where it is placed.
     */
    protected void bindAboutData() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout aboutView = (LinearLayout) inflater.inflate(R.layout.profile_detail_about, null);
        AboutViewHolder holder = new AboutViewHolder(aboutView);

        String bio = null;
        if (mStage != null) {
            bio = mStage.getBio();
        }
        // A bio counts as present unless it is null, empty or exactly one space.
        if (bio != null && !bio.equals("") && !bio.equals(" ")) {
            // White font tags in the bio are rewritten to black before the HTML is escaped by
            // Utils.escapeHtmlContent and prefixed with an XML declaration, then loaded with no
            // base URL.
            bio = bio.replace("<font color=\"white\">", "<font color=\"black\">");
            bio = Utils.escapeHtmlContent(bio);
            bio = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + bio;
            holder.webviewSel.loadDataWithBaseURL(null, bio, "text/html", "UTF-8", null);
            aboutIsEmpty = false;
        } else {
            // With no bio, the "no description" string is loaded instead and aboutIsEmpty keeps
            // its earlier value.
            holder.webviewSel.loadData(getString(R.string.profile_no_description), "text/html", null);
        }

        // hidden fields
        holder.twitterLayout.setVisibility(View.GONE);
        // The social and website rows do not apply to a stage and are always hidden.
        holder.soundcloudLayout.setVisibility(View.GONE);
        holder.videoLayout.setVisibility(View.GONE);
        holder.facebookLayout.setVisibility(View.GONE);
        holder.websiteLayout.setVisibility(View.GONE);
        holder.instagramLayout.setVisibility(View.GONE);

        //address
        if (mStageAddress != null) {
            // The address row becomes visible only when address1 is non-empty; otherwise it keeps
            // the layout's default visibility.
            if (mStageAddress.getAddress1() != null && !mStageAddress.getAddress1().isEmpty()) {
                holder.addressLayout.setVisibility(View.VISIBLE);

                // Address parts 2 and 3 are added only when non-null, each after a comma. For
                // example, address1 "1 Main St" with the other two null, city "Springfield", state
                // "IL" and zip "62701" gives "1 Main St" on the first line and "Springfield, IL
                // 62701" on the second.
                String addressString = (mStageAddress.getAddress1() == null ? "" : mStageAddress.getAddress1()) +
                        (mStageAddress.getAddress2() == null ? "" : ", " + mStageAddress.getAddress2()) +
                        (mStageAddress.getAddress3() == null ? "" : ", " + mStageAddress.getAddress3()) +
                        "\n" + mStageAddress.getCity() +
                        ", " + mStageAddress.getStateAbbr() +
                        " " + mStageAddress.getZip();

                holder.addressText.setText(addressString);

                holder.addressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the address uses the stage's own coordinates and name, not the
                        // address text shown.
                        LatLng ll = mStage.getLatLng();
                        double latitude = ll.latitude;
                        double longitude = ll.longitude;
                        onClickAddress(mStage.getName(), latitude, longitude);
                    }
                });
            }
        }

        // aboutIsEmpty is set by the bio check above, so this reflects whether a bio was loaded.
        if (aboutIsEmpty) {
            holder.emptyLayout.setVisibility(View.VISIBLE);
        }

        // Routes taps on the read-more container to this fragment's onClick.
        registerForClickListener(this, aboutView, new int[]{R.id.artist_detail_about_read_container});

        setupAboutDescription(holder);

        addAboutItem(aboutView);
        aboutView.invalidate();
    }

    /**
     * Chooses one of three queries: all events at the stage when not filtering, only events of the
     * listed types when the filter includes, or events outside those types when it excludes. With
     * no stage the list stays empty.
     */
    @Override
    public DataSet load() {
        Database db = DatabaseFactory.getAppDatabase();
        List<EventCellData> eventCellData = new ArrayList<>();
        if (mStage != null) {
            if (!filteringManager.isFiltering()) {
                eventCellData = ModelQueries.getEventsByStage(db, mStage.getId());
            } else if (filteringManager.isIncluding()) {
                eventCellData = ModelQueries.getEventsByStageAndWithType(db, mStage.getId(), filteringManager.getIdListString());
            } else {
                eventCellData = ModelQueries.getEventsByStageAndNotWithType(db, mStage.getId(), filteringManager.getIdListString());
            }
        }

        // Removals go to this copy while the loop walks the unchanged original, so indices in the
        // loop never shift.
        List<EventCellData> filteredData = new ArrayList<>(eventCellData);
        // When the track-schedule preference is on, only events that appear in the user's selected
        // categories are kept. For example, events A, B and C with categorized ids A and C leave A
        // and C.
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            List<Long> cats = ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase());
            List<Long> eventIds = ModelQueries.getAllCategorizedEvents(db, Utils.convertLongArrayListToString(cats));

            for (int i = 0; i < eventCellData.size(); i++) {
                if (!eventIds.contains(eventCellData.get(i).getEventId())) {
                    filteredData.remove(eventCellData.get(i));
                }
            }
        }

        EventsDataSet eventsDataSet = new EventsDataSet();
        eventsDataSet.eventCellData = filteredData;

        return eventsDataSet;
    }

    @Override
    public DataSet reload(DataSet dataSet) {
        if (dataSet == null) {
            return load();
        }
        return dataSet;
    }

    @Override
    public void process(DataSet originSet, Object result) {

    }

    @Override
    public void onReady(DataSet dataSet) {
        // A result that arrives after the fragment has left its activity is dropped, because the
        // code below needs the activity and resources.
        if (getActivity() == null) {
            return;
        }

        EventsDataSet eventsDataSet = (EventsDataSet) dataSet;

        // The previous adapter is paused before it is replaced, mirroring the onResume call on the
        // new one below.
        if (mAdapter != null) {
            mAdapter.onPause();
        }

        mAdapter = new EventsAdapter(eventsDataSet);

        mAdapter.setOnEventClickListener(new EventsAdapter.OnEventClickListener() {
            @Override
            public void onEventItemClicked(long eventId, long artistId) {
                Intent intent;
                // In FEST_TOUR mode the tour event screen opens; otherwise the artist screen opens
                // and also receives the current filter ids and filter type.
                if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
                    intent = TourEventDetailActivity.createEventIntent(getActivity(), artistId, eventId);
                    startActivity(intent);
                } else {
                    intent = ArtistDetailActivity.createEventIntent(getActivity(), artistId, eventId, filteringManager.getEventTypeIds(), filteringManager.getEventFilterType());
                    startActivity(intent);
                }

            }
        });
        mAdapter.notifyDataSetChanged();
        mAdapter.onResume();

        if (mStage != null) {
            // Tabs are built only after the data arrives, and the opening tab comes from an
            // integer resource.
            setTabs(mStage);
        }

        chooseTab(getResources().getInteger(R.integer.AP_STAGE_DETAIL_OPENING_TAB));

        refreshSchedule();
    }

    /**
     * Rebuilds the whole schedule layout from mAdapter each time, so mAdapter must be non-null;
     * both callers make sure of that.
     */
    private void refreshSchedule() {
        getScheduleLayout().removeAllViews();

        EventDaySeparatorFactory daySeparatorFactory = new EventDaySeparatorFactory(getActivity());
        EventTimeSeparatorFactory timeSeparatorFactory = new EventTimeSeparatorFactory(getActivity());
        EventCellData before = null;
        EventCellData current;

        int count = mAdapter.getData().eventCellData.size();
        for (int i = 0; i < count; i++) {
            current = mAdapter.getItem(i);
            View eventView = mAdapter.getView(i, null, getScheduleLayout());

            // The item id is stored as the view's tag and read back as the event id on click,
            // which looks up the artist and passes both to the host through mCallback.
            eventView.setTag(mAdapter.getItemId(i));
            eventView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long eventId = (long) v.getTag();
                    long artistId = ModelQueries.getArtistIdFromEvent(DatabaseFactory.getAppDatabase(), eventId);

                    mCallback.displayArtistDetails(artistId, eventId);
                }
            });

            // When the day changes, a day separator goes in first and a time separator follows
            // only if the time also changed; otherwise a time separator is added alone when
            // needed. Each separator is added before its event view.
            if (daySeparatorFactory.needsSeparator(before, current)) {
                addScheduleItem(daySeparatorFactory.makeSeparator(current, null));

                if (timeSeparatorFactory.needsSeparator(before, current)) {
                    addScheduleItem(timeSeparatorFactory.makeSeparator(current, null));
                }
            } else if (timeSeparatorFactory.needsSeparator(before, current)) {
                addScheduleItem(timeSeparatorFactory.makeSeparator(current, null));
            }

            before = current;
            addScheduleItem(eventView);
        }

        // The empty placeholder is added only when the adapter has no events and nothing else was
        // added to the layout.
        if (count == 0 && getScheduleLayout().getChildCount() == 0) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View childView = inflater.inflate(R.layout.profile_detail_empty, null);

            addScheduleItem(childView);
        }
    }

    /**
     * The share work is added to compositeDisposable, and a share analytics event is logged with
     * the stage category and the stage name. Both require mStage to be non-null.
     */
    @Override
    public void onClickShare() {
        final Share share = new Share();
        compositeDisposable.add(share.shareModel(getContext(), mStage));

        Bundle params = new Bundle();
        params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_stage));
        params.putString(getString(R.string.analytics_param_key_name), mStage.getName());
        String eventName = getString(R.string.analytics_event_share);
        AnalyticsManagerVersion4.trackEvent(getContext(), eventName, params);
    }

    /**
     * Implemented by the host activity and obtained in onAttach; displayArtistDetails is what the
     * schedule rows call when tapped.
     */
    public interface Callback {
        void onClickTickets(String url);

        void displayArtistDetails(long artistId, long eventId);
    }
}
