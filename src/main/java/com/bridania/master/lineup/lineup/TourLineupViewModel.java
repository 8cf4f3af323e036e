/*
 * Holds the tour lineup's state and loads it through ModelCore. createEventTypeFilteringManager
 * must be called before getLineup or getLineupFilters, because both loaders read mFilter.
 * initialize decides from the sponsor cache and the app preferences whether the sponsor header
 * shows. getLineup reuses LineupFragment.loadLineup and stores the result, and the search runs
 * over mFilteredArtistList, which starts as the full list and is replaced through
 * setFilteredArtistList.
 */
package com.bridania.master.lineup.lineup;

import androidx.lifecycle.ViewModel;

import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.Artist;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The tour lineup's data: the performers (with their event types, by which the category filter
 * narrows the list), the event types to filter by, and the list the search runs over.
 */
public class TourLineupViewModel extends ViewModel {

    public interface OnLineupReceivedListener {
        void onReady(TourLineupFragment.ArtistDataSet artistDataSet);
    }

    public interface OnFiltersReceivedListener {
        void onReady(EventTypeDataSetLoader.EventTypeDataSet eventTypeDataSet);
    }

    /**
     * Set by initialize, and false until it runs.
     */
    private boolean mHasSponsors;
    private EventTypeFilteringManager mFilter;
    /**
     * Starts empty, so getArtistDataSet does not return null before the first load.
     */
    private TourLineupFragment.ArtistDataSet mArtistDataSet = new TourLineupFragment.ArtistDataSet();
    private List<Artist> mFilteredArtistList = new ArrayList<>();

    public void initialize() {
        mHasSponsors = SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled();
    }

    public void createEventTypeFilteringManager(long[] eventTypeIds, String filterType) {
        mFilter = new EventTypeFilteringManager(eventTypeIds, filterType);
    }

    public boolean hasSponsors() {
        return mHasSponsors;
    }

    public void getLineup(final OnLineupReceivedListener listener) {
        // The data set name stays the same whatever mFilter is.
        ModelCore.getCore().requestDataSet("TourLineup", new Loader() {
            @Override
            public DataSet load() {
                TourLineupFragment.ArtistDataSet dataSet = new TourLineupFragment.ArtistDataSet();
                dataSet.artistList.addAll(LineupFragment.loadLineup(mFilter, dataSet.eventTypeIdsMap));
                return dataSet;
            }

            @Override
            public void onReady(DataSet dataSet) {
                mArtistDataSet = (TourLineupFragment.ArtistDataSet) dataSet;
                // Each finished load resets the search list to all performers, which drops any
                // category filter applied earlier.
                mFilteredArtistList = mArtistDataSet.artistList;
                listener.onReady(mArtistDataSet);
            }
        });
    }

    public void getLineupFilters(final OnFiltersReceivedListener listener) {
        ModelCore.getCore().requestDataSet("TourLineupFilters", new Loader() {
            @Override
            public DataSet load() {
                return EventTypeDataSetLoader.load(mFilter);
            }

            @Override
            public void onReady(DataSet dataSet) {
                listener.onReady((EventTypeDataSetLoader.EventTypeDataSet) dataSet);
            }
        });
    }

    public TourLineupFragment.ArtistDataSet getArtistDataSet() {
        return mArtistDataSet;
    }

    /**
     * The list the search runs over (the category filter's result).
     */
    public void setFilteredArtistList(List<Artist> artists) {
        mFilteredArtistList = artists;
    }

    /**
     * The performers of the filtered list whose name contains the query, whatever the case.
     */
    public ArrayList<Artist> getSearchedLineup(String query) {
        ArrayList<Artist> found = new ArrayList<>();
        // Both sides are lowered in the device locale. An empty query matches every performer.
        String lowerQuery = query.toLowerCase(Locale.getDefault());
        for (Artist artist : mFilteredArtistList) {
            if (artist.getName().toLowerCase(Locale.getDefault()).contains(lowerQuery)) {
                found.add(artist);
            }
        }
        return found;
    }

    /**
     * Loads anew on every request.
     */
    private abstract static class Loader implements DataSet.DataSetLoader {
        @Override
        public DataSet reload(DataSet previouslyLoaded) {
            return load();
        }

        /**
         * Incoming data is ignored; only load and reload produce data sets.
         */
        @Override
        public void process(DataSet dataSet, Object data) {
        }
    }
}
