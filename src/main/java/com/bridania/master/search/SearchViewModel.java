/*
 * Keeps two kinds of output: one LiveData with the latest query's hits split by kind, which
 * beginSearch posts, and one LiveData per tab kind, which the update methods set and each
 * SearchFragment observes. updateSearchDatabase records the app id that later searches use, so it
 * must run before beginSearch for that app. Both tasks share Schedulers.single(), whose one thread
 * runs them in queue order, so a search queued after an index rebuild sees the rebuilt index.
 */
package com.bridania.master.search;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.search.models.SearchResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The universal search's state: builds the app's search index from its artists, events and POIs,
 * runs a query over it, and holds the hits, all of them and those of each tab's kind. Index and
 * searches run one after another off the main thread.
 */
public class SearchViewModel extends ViewModel {
    private final MutableLiveData<SearchResults> mSearchResults = new MutableLiveData<>();
    /**
     * Only initialize fills this map, so it must run before getResults or any of the three update
     * methods.
     */
    private final Map<String, MutableLiveData<List<SearchResultItem>>> mTypeResults = new HashMap<>();
    /**
     * Holds the background tasks so that onCleared can dispose any still pending.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    private String mQuery;
    /**
     * Written by updateSearchDatabase and read inside each beginSearch task.
     */
    private int mAppId;

    public void initialize() {
        // Kinds already present are skipped, so a second call keeps the existing LiveData objects
        // and the fragments observing them.
        for (String type : new String[]{"ARTIST", "EVENT", "POI"}) {
            if (!mTypeResults.containsKey(type)) {
                mTypeResults.put(type, new MutableLiveData<>());
            }
        }
    }

    public void updateSearchDatabase(final SearchDatabaseHelper helper, final int appId) {
        mAppId = appId;
        mDisposables.add(Completable.fromAction(() -> {
            Database database = DatabaseFactory.getAppDatabase(appId);
            List<SearchResult> entries = new ArrayList<>();
            entries.addAll(ModelQueries.getArtistSearchData(database.rawQuery(
                    "SELECT ArtistName, ArtistId, ArtistBio, ListViewImage FROM Artists")));
            entries.addAll(ModelQueries.getEventSearchData(database.rawQuery(
                    "SELECT Events.EventTitle, Events.EventId, Events.ShowInfo, Artists.ListViewImage FROM Events"
                            + " LEFT JOIN Artists ON Artists.ArtistId = Events.ArtistId")));
            entries.addAll(ModelQueries.getPoiSearchData(database.rawQuery(
                    "SELECT MapPinName, MapPinId, MapPinDescription, ListViewImageUrl FROM POI")));
            // The list holds artists first, then events, then POIs, in the order of the three
            // queries above.
            helper.updateSearchIndex(appId, entries);
        }).subscribeOn(Schedulers.single()).subscribe(() -> { }, Throwable::printStackTrace));
    }

    public void postSearchQuery(String query) {
        mQuery = query;
    }

    public void beginSearch(final SearchDatabaseHelper helper, final String query) {
        // Hits whose type is neither ARTIST nor EVENT fall into the POI list. For example, types
        // ARTIST, POI, EVENT, ARTIST end up as two artists, one event and one POI.
        mDisposables.add(Single.fromCallable(() -> {
            SearchResults results = new SearchResults();
            for (SearchResultItem item : helper.search(query, mAppId)) {
                if ("ARTIST".equals(item.getType())) {
                    results.getArtistResults().add(item);
                } else if ("EVENT".equals(item.getType())) {
                    results.getEventResults().add(item);
                } else {
                    results.getPoiResults().add(item);
                }
            }
            // The subscriber delivers this with postValue because it runs on the scheduler's
            // thread, not the main thread.
            return results;
        }).subscribeOn(Schedulers.single()).subscribe(mSearchResults::postValue, Throwable::printStackTrace));
    }

    public LiveData<SearchResults> getUpdatedSearchResults() {
        return mSearchResults;
    }

    /**
     * The hits of one kind ("ARTIST", "EVENT", "POI") that its tab shows.
     */
    public LiveData<List<SearchResultItem>> getResults(String type) {
        return mTypeResults.get(type);
    }

    public void updateArtistsFragment(List<SearchResultItem> items) {
        // setValue must be called on the main thread, unlike the postValue used for the combined
        // results.
        mTypeResults.get("ARTIST").setValue(items);
    }

    public void updateEventsFragment(List<SearchResultItem> items) {
        mTypeResults.get("EVENT").setValue(items);
    }

    public void updatePoisFragment(List<SearchResultItem> items) {
        mTypeResults.get("POI").setValue(items);
    }

    @Override
    protected void onCleared() {
        // Disposing the pending tasks stops their results from being delivered once the view model
        // is gone.
        mDisposables.clear();
    }
}
