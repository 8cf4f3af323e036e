/*
 * Shows the lineup's artists in name order under letter headings, optionally narrowed by event
 * type. onViewCreated builds the screen's filter from its arguments and requests a data set named
 * after that filter. ModelCore then runs load, which fills mEventTypes and mEventTypeIdsMap as
 * side effects before returning the artists, and onReady shows them and sets up the spinner. The
 * spinner swaps mShownFilter and reruns showArtists over the artists already loaded, so only load
 * reads the database. newInstance sets no event_filter_type, so the filters built from its
 * arguments include.
 */
package com.bridania.master.lineup.lineup;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.artist.ArtistNameSeparatorFactory;
import com.bridania.master.lineup.participant.ParticipantsAdapter;
import com.bridania.master.lineup.whenwhere.BaseWhenWhereFragment;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventType;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lineup's artists by name, limited to those with events of the types of the
 * event_type_filter_ids argument (event_filter_type tells whether to include or exclude them).
 * Unless hide_filter_spinner is set, a spinner narrows the list to one event type. A tap opens
 * the artist.
 */
public class LineupFragment extends BaseWhenWhereFragment {

    /**
     * The filter from the arguments. It decides what load fetches and which data set name is
     * requested.
     */
    private EventTypeFilteringManager mFilter;
    /**
     * The filter currently applied to the loaded artists: either mFilter or a one-type include
     * filter picked in the spinner. It is also handed on when an artist is opened.
     */
    private EventTypeFilteringManager mShownFilter;
    private EventTypeDataSetLoader.EventTypeDataSet mEventTypes;
    /**
     * Maps an artist id to the event type of each of its events, one entry per event, so types may
     * repeat. Only artists that passed mFilter are entered.
     */
    private final Map<Long, List<Long>> mEventTypeIdsMap = new HashMap<>();
    private List<Artist> mArtists;

    public static LineupFragment newInstance(boolean hideFilterSpinner, long[] eventTypeIds) {
        LineupFragment fragment = new LineupFragment();
        Bundle args = new Bundle();
        args.putBoolean("hide_filter_spinner", hideFilterSpinner);
        args.putLongArray("event_type_filter_ids", eventTypeIds);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Falls back to an empty bundle, so lookups give null or false when no arguments were set.
     */
    private Bundle args() {
        return getArguments() != null ? getArguments() : Bundle.EMPTY;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFilter = new EventTypeFilteringManager(args().getLongArray("event_type_filter_ids"), args().getString("event_filter_type"));
        mShownFilter = mFilter;
        setEventTypeFilterManager(mFilter);
        // The progress bar shows only until onReady has run once, so a later view of the same
        // fragment does not show it again.
        if (!mHasShownProgressSpinner) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        ModelCore.getCore().requestDataSet(getDataSetName(), this);
    }

    @Override
    public String getDataSetName() {
        // Different filters request different names. For example, an include filter of types 1 and
        // 3 with no filter type passed gives "Lineup_null_1,3".
        return mFilter.isFiltering() ? "Lineup_" + mFilter.getEventFilterType() + "_" + mFilter.getIdListString() : "Lineup";
    }

    /**
     * The lineup artists (those of the selected tracks when the schedule is tracked) with an event
     * the filter lets through, or all of them without a filter, by name; the event types of each
     * go into eventTypeIdsMap.
     */
    public static List<Artist> loadLineup(EventTypeFilteringManager filter, Map<Long, List<Long>> eventTypeIdsMap) {
        Database database = DatabaseFactory.getAppDatabase();
        List<Long> artistIds;
        // With schedule tracking on, only artists in the user's selected categories, read from the
        // user database, are considered.
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            String categoryIds = Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()));
            artistIds = ModelQueries.getLineupCategorizedArtists(database, categoryIds);
        } else {
            artistIds = ModelQueries.getLineupArtists(database);
        }
        List<Artist> artists = new ArrayList<>();
        for (long artistId : artistIds) {
            List<Long> eventTypeIds = new ArrayList<>();
            // Each event is resolved to its model only to read its type. An artist with no events
            // gets an empty list, which passes only when there is no filter.
            for (long eventId : ModelQueries.getArtistEvents(database, artistId)) {
                eventTypeIds.add(((Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId)).getEventTypeId());
            }
            if (hasEventOfType(filter, eventTypeIds)) {
                artists.add((Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, artistId));
                // Only admitted artists get a map entry.
                eventTypeIdsMap.put(artistId, eventTypeIds);
            }
        }
        // Sorted by name regardless of case, so "abba" and "ABBA" end up together, as the letter
        // headings expect.
        Collections.sort(artists, (artist1, artist2) -> artist1.getName().compareToIgnoreCase(artist2.getName()));
        return artists;
    }

    /**
     * True when there is no filter; otherwise true when at least one of the artist's event types
     * passes. For example, include {2} admits an artist with types [1, 2], exclude {2} admits the
     * same artist through type 1, and exclude {2} rejects an artist whose types are [2, 2].
     */
    private static boolean hasEventOfType(EventTypeFilteringManager filter, List<Long> eventTypeIds) {
        if (!filter.isFiltering()) {
            return true;
        }
        for (long eventTypeId : eventTypeIds) {
            if (filter.isEventTypeIncluded(eventTypeId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public DataSet load() {
        // Fills mEventTypes as a side effect. onReady reads it, so load must run before onReady.
        mEventTypes = EventTypeDataSetLoader.load(mFilter);
        ParticipantsAdapter.ParticipantDataSet dataSet = new ParticipantsAdapter.ParticipantDataSet();
        dataSet.artistList.addAll(loadLineup(mFilter, mEventTypeIdsMap));
        return dataSet;
    }

    @Override
    public void onReady(DataSet dataSet) {
        // The fragment may have left its activity during the load; in that case nothing is shown.
        if (getActivity() == null) {
            return;
        }
        mProgressBar.setVisibility(View.GONE);
        mHasShownProgressSpinner = true;
        mArtists = ((ParticipantsAdapter.ParticipantDataSet) dataSet).artistList;
        showArtists();
        // The spinner stays hidden when the argument asks for that or when no event type can be
        // offered.
        if (!args().getBoolean("hide_filter_spinner") && !mEventTypes.eventTypes.isEmpty()) {
            setupFilterSpinner();
        }
    }

    private void setupFilterSpinner() {
        final List<EventType> eventTypes = mEventTypes.eventTypes;
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.filter_all));
        for (EventType eventType : eventTypes) {
            names.add(eventType.getName());
        }
        Spinner spinner = getView().findViewById(R.id.filter_spinner);
        spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names));
        spinner.setVisibility(View.VISIBLE);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "all" entry and restores the screen's own filter. Position n
                // picks eventTypes index n-1 as a one-type filter, which includes because its type
                // is null.
                mShownFilter = position == 0 ? mFilter : new EventTypeFilteringManager(new long[]{eventTypes.get(position - 1).getId()}, null);
                showArtists();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Filters the loaded artists by mShownFilter without touching the database. It replaces the
     * list adapter each time, wrapping ParticipantsAdapter in SeparatorAdapter to get the letter
     * headings.
     */
    private void showArtists() {
        ParticipantsAdapter.ParticipantDataSet shown = new ParticipantsAdapter.ParticipantDataSet();
        for (Artist artist : mArtists) {
            if (hasEventOfType(mShownFilter, mEventTypeIdsMap.get(artist.getId()))) {
                shown.artistList.add(artist);
            }
        }
        mEmptyLayout.setVisibility(shown.artistList.isEmpty() ? View.VISIBLE : View.GONE);
        List<ArtistNameSeparatorFactory> separators = new ArrayList<>();
        separators.add(new ArtistNameSeparatorFactory(getActivity()));
        setListAdapter(new SeparatorAdapter<Artist>(new ParticipantsAdapter(shown), separators));
    }

    @Override
    public void onListItemClick(ListView list, View item, int position, long id) {
        // The row id is passed as the artist id, together with the shown filter, so the artist
        // screen applies the same event types.
        startActivity(ArtistDetailActivity.createArtistIntent(getActivity(), id, mShownFilter.getEventTypeIds(), mShownFilter.getEventFilterType()));
    }
}
