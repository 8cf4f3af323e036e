/*
 * Shows one artist's upcoming and past events as two separate lists, with the artist's name as the
 * title. The artist id and the event-type filter come from the arguments written by newInstance.
 * If no artist can be found, the hosting activity is finished. Otherwise two independent
 * background loads each fetch event ids, narrow them by the user's selected categories when
 * schedule tracking is on and then by the event-type filter, and build cell data. The results are
 * bound on the main thread, or the section is hidden when it has no events. Every subscription
 * goes into one CompositeDisposable, which onDestroy disposes.
 */
package com.bridania.master.lineup.event;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.share.Share;
import com.bridania.master.util.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TourEventViewAllFragment extends BaseFragment {
    /**
     * Bundle key for the artist id; newInstance writes it and onViewCreated reads it back, so both
     * must use the same key.
     */
    protected static final String EXTRA_OPEN_ARTIST_REQUEST = "OPEN_ARTIST_BY_ID";
    /**
     * Sentinel for "no artist id"; a failed artist lookup resets the id to this value.
     */
    protected final long NO_ID = -1;

    private Artist artist;
    private EventTypeFilteringManager filteringManager;

    private CompositeDisposable disposables;

    public TourEventViewAllFragment() {}

    /**
     * The three argument keys set here are the ones onViewCreated reads; the filter ids and type
     * are later forwarded unchanged to the detail screen.
     */
    public static TourEventViewAllFragment newInstance(long artistId, long[] eventTypeIds, String filterType) {
        TourEventViewAllFragment fragment = new TourEventViewAllFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        args.putLongArray("event_type_filter_ids", eventTypeIds);
        args.putString("event_filter_type", filterType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Automatic screen tracking is turned off because onResume reports the screen view itself,
     * with the artist name attached.
     */
    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tour_event_view_all_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created before any load starts, so that loadEventsAsync and the share action always have
        // a container to register with.
        disposables = new CompositeDisposable();

        setHasOptionsMenu(true);

        long artistId = getArguments().getLong(EXTRA_OPEN_ARTIST_REQUEST);
        long[] eventTypeFilterIds = getArguments().getLongArray("event_type_filter_ids");
        String eventFilterType = getArguments().getString("event_filter_type");

        filteringManager = new EventTypeFilteringManager(eventTypeFilterIds, eventFilterType);

        // Without an artist (no id, or a lookup that throws or finds none) there is nothing to
        // show, so the screen closes.
        if (artistId != NO_ID) {
            try {
                artist = (Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, artistId);
            } catch (Exception e) {
                e.printStackTrace();

                artistId = NO_ID;
            }
        }

        if (artist == null) {
            getActivity().finish();
            return;
        }

        setTitle(artist.getName());

        LinearLayout upcomingContainer = view.findViewById(R.id.upcoming_container);
        RecyclerView upcomingView = view.findViewById(R.id.upcoming_recycler_view);

        LinearLayout pastContainer = view.findViewById(R.id.past_container);
        RecyclerView pastView = view.findViewById(R.id.past_recycler_view);

        // The two sections load concurrently and may finish in either order; each one touches only
        // its own container and list.
        loadEventsAsync(artistId, upcomingContainer, upcomingView, true);
        loadEventsAsync(artistId, pastContainer, pastView, false);
    }

    private void loadEventsAsync(final long artistId, final LinearLayout containerLayout, final RecyclerView recyclerView, final boolean upcoming) {
        final Database appDatabase = DatabaseFactory.getAppDatabase();

        // fetchEvents runs on the io scheduler, and the result is delivered to the main thread,
        // where populateEventList may touch views.
        Disposable disposable = Observable.fromCallable(() -> fetchEvents(upcoming, appDatabase, artistId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(eventsDataSet -> populateEventList(containerLayout, recyclerView, appDatabase, eventsDataSet));

        // Registering the subscription lets onDestroy cancel a load that is still pending, so no
        // result is delivered to a destroyed fragment.
        disposables.add(disposable);
    }

    /**
     * Any exception inside the try is printed and swallowed, so the caller gets the data set as it
     * stood at that moment instead of an error.
     */
    private EventsDataSet fetchEvents(boolean upcoming, Database appDatabase, long artistId) throws Exception {
        EventsDataSet eventsDataSet = new EventsDataSet();

        try {
            List<EventCellData> eventCellDataList = new ArrayList<>();
            List<Long> filteredEventIds = new ArrayList<>();
            List<Long> eventIds;

            if (upcoming) {
                eventIds = ModelQueries.getArtistFutureEvents(appDatabase, artistId);
            } else {
                eventIds = ModelQueries.getArtistPastEvents(appDatabase, artistId);
            }

            // With schedule tracking on, only events that belong to one of the user's saved
            // categories are kept. For example, ids [5, 7, 9] with categorized events [7] leave
            // [7].
            if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
                // Removals happen on a copy, so the index loop over eventIds is not disturbed.
                // remove receives a Long, which selects remove(Object); each occurrence of a
                // duplicated id is removed on its own iteration.
                List<Long> keptEventIds = new ArrayList<>(eventIds);

                Database userDatabase = DatabaseFactory.getUserDatabase();
                List<Long> savedCategoryIds = ModelQueries.getSelectedCategories(userDatabase);
                String savedCategoryIdsString = Utils.convertLongArrayListToString(savedCategoryIds);
                List<Long> eventOfCategories = ModelQueries.getAllCategorizedEvents(appDatabase, savedCategoryIdsString);

                for (int i = 0; i < eventIds.size(); i++) {
                    if (!eventOfCategories.contains(eventIds.get(i))) {
                        keptEventIds.remove(eventIds.get(i));
                    }
                }

                eventIds = keptEventIds;
            }

            // Each remaining event is loaded to read its type. When the filtering manager is not
            // filtering, every event passes.
            for (Long eventId : eventIds) {
                Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
                if (!filteringManager.isFiltering() || filteringManager.isEventTypeIncluded(event.getEventTypeId())) {
                    filteredEventIds.add(eventId);
                }
            }

            // The kept ids are joined into one string, so that the cell data is built in a single
            // query.
            eventsDataSet.eventCellData = ModelQueries.createEventCellDataFromEventIds(appDatabase, Utils.convertLongArrayListToString(filteredEventIds));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return eventsDataSet;
    }

    private void populateEventList(LinearLayout containerLayout, RecyclerView recyclerView, Database appDatabase, EventsDataSet eventsDataSet) throws Exception {
        // The result can arrive after the fragment has been detached; without an activity there is
        // nothing to bind to.
        if (getActivity() == null) {
            return;
        }

        // An empty section hides its whole container, heading included, rather than showing an
        // empty list.
        if (eventsDataSet.eventCellData.size() == 0) {
            containerLayout.setVisibility(View.GONE);
            return;
        }

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);
        DividerItemDecoration decoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.tour_divider);
        decoration.setDrawable(dividerDrawable);

        // Uses the default vertical divider offsets, but gives the last row an empty rect, so no
        // divider gap is left below the final event.
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                    outRect.setEmpty();
                } else {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        });

        // When the setting is on, participants are loaded per event here on the main thread and
        // stored in the data set for the adapter to read.
        if (PreferencesFactory.getActiveAppPreferences().getShowAssociatedPerformers()) {
            HashMap<Long, List<Artist>> participantsMap = new HashMap<>();

            for (EventCellData eventCellData : eventsDataSet.eventCellData) {
                List<Artist> participants = Event.LOADER.getParticipants(appDatabase, eventCellData.getEventId());
                participantsMap.put(eventCellData.getEventId(), participants);
            }

            eventsDataSet.participantsMap = participantsMap;
        }

        TourEventsRecyclerAdapter adapter = new TourEventsRecyclerAdapter(getContext(), eventsDataSet, new TourEventsRecyclerAdapter.OnEventClickListener() {
            @Override
            public void onEventItemClicked(long eventId, long artistId) {
                // The current filter ids and type are passed on, so the detail screen applies the
                // same event-type filter.
                Intent intent = TourEventDetailActivity.createEventIntent(getActivity(), artistId, eventId, filteringManager.getEventTypeIds(), filteringManager.getEventFilterType());
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.share_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            Share share = new Share();
            // The share subscription joins the same container, so it is disposed together with the
            // loads.
            disposables.add(share.shareModel(getContext(), artist));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // artist stays null when onViewCreated finished the activity early, so tracking is skipped
        // in that case.
        if (artist != null) {
            AnalyticsManagerVersion4.trackScreenView(this.getActivity(), getString(R.string.analytics_screen_view_all_events), artist.getName());
        }
    }

    @Override
    public void onDestroy() {
        // Disposes the event loads and any share in progress before the fragment goes away.
        disposables.dispose();
        super.onDestroy();
    }
}
