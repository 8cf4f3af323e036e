/*
 * Builds the Discover grid. The view is set up with an empty adapter carrying only the header;
 * loadDiscoverModels then gathers the tiles on an io thread, and the result replaces the adapter's
 * data on the main thread. The subscription is kept in mLoading and disposed when the view goes
 * away. Artist tiles call back into play, which opens the audio player.
 */
package com.bridania.master.discover;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.adapter.BaseDiscoverAdapter;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.News;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.AudioPlayerActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The Discover grid: a header (countdown marquee, sponsor image), then the featured news, the
 * featured and the highest-rated vendors, the POIs of the configured category and the featured
 * artists, each item once.
 */
public class BaseDiscoverFragment extends BaseFragment {

    private static final String TAG = "BaseDiscoverFragment";
    /** How many vendors each vendor group shows (the loaders' LIMIT). */
    private static final String VENDOR_LIMIT = "4";

    private BaseDiscoverAdapter mAdapter;
    /**
     * Set in onViewCreated; disposing it in onDestroyView stops a late result from reaching the
     * adapter of a destroyed view.
     */
    private Disposable mLoading;

    public interface Callback {
        void onScroll(int y);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.discover_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.discover_list);
        GridLayoutManager grid = new GridLayoutManager(getContext(), 2);
        // Two columns: the header spans both and every other tile takes one. The lookup reads
        // mAdapter only at layout time, after it is assigned below.
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.isHeader(position) ? 2 : 1;
            }
        });
        list.setLayoutManager(grid);
        View header = getLayoutInflater().inflate(R.layout.discover_header, list, false);
        // Starts with an empty list, so only the header shows until loading completes.
        mAdapter = new BaseDiscoverAdapter(getContext(), header, new ArrayList<>(), true, this::play);
        list.setAdapter(mAdapter);

        mLoading = Single.fromCallable(BaseDiscoverFragment::loadDiscoverModels)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(models -> {
                    mAdapter.setData(models);
                    mAdapter.notifyDataSetChanged();
                }, error -> Log.w(TAG, "could not load the discover items", error));
    }

    @Override
    public void onDestroyView() {
        mLoading.dispose();
        super.onDestroyView();
    }

    /**
     * Runs off the main thread and reads several databases. The order of the calls sets the tile
     * order: featured news, featured vendors, highest-rated vendors (each vendor group at most
     * VENDOR_LIMIT), POIs of the configured category, then featured artists.
     */
    static List<DiscoverModel> loadDiscoverModels() {
        List<DiscoverModel> models = new ArrayList<>(News.LOADER.loadDiscoverFeaturedNews("discover"));
        models.addAll(POI.LOADER.loadDiscoverFeaturedVendors(VENDOR_LIMIT, false));
        models.addAll(POI.LOADER.loadDiscoverHighestRatedVendors(VENDOR_LIMIT, true));
        models.addAll(POI.LOADER.loadDiscoverPOICategories(null, false,
                PreferencesFactory.getActiveAppPreferences().getDiscoverPoiCategoryId()));
        for (long artistId : ModelQueries.getAllFeaturedArtists(DatabaseFactory.getAppDatabase())) {
            Model artist = ModelCore.getCore().requestModel(Model.ModelType.ARTIST, artistId);
            // Artist ids that ModelCore cannot resolve are skipped; resolved artists are cast, so
            // the artist model must implement DiscoverModel.
            if (artist != null) {
                models.add((DiscoverModel) artist);
            }
        }

        // Keeps the first of each type:id pair in insertion order. A vendor 7 that is both
        // featured and highest-rated stays once, in the featured group, while news 7 and vendor 7
        // are both kept because their types differ.
        Map<String, DiscoverModel> once = new LinkedHashMap<>();
        for (DiscoverModel model : models) {
            once.putIfAbsent(model.getModelType() + ":" + model.getId(), model);
        }
        return new ArrayList<>(once.values());
    }

    /**
     * Plays the artist's SoundCloud in the audio player.
     */
    private void play(String artistUrl) {
        startActivity(new Intent(getContext(), AudioPlayerActivity.class).putExtra("type", 1).putExtra("data", artistUrl));
    }
}
