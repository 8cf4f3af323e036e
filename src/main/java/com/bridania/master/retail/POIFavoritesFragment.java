/*
 * Lists the POIs marked favourite in the app database, keeps that list current while the fragment
 * is started, and opens a POI's detail screen on click. Reloads come from three sources: onStart,
 * events from the category lists, and ticks in this list.
 */
package com.bridania.master.retail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.retail.poi.POIAdapter;
import com.bridania.master.retail.poi.POIFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite POIs of the retail tabs. A change in a category list (POIFragment.FavoriteEvent)
 * reloads it; a change here tells the category lists (UpdateFavoriteEvent).
 */
public class POIFavoritesFragment extends BaseListFragment {

    /**
     * Carries no data; receivers reload favourites from the database themselves.
     */
    public static class UpdateFavoriteEvent {
    }

    private POIAdapter mAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.poi_no_favorites));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop. Changes made while stopped are
        // picked up by the reload that follows.
        EventBus.getDefault().register(this);
        showFavorites();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Runs on the main thread because showFavorites updates the adapter and the list view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(POIFragment.FavoriteEvent event) {
        showFavorites();
    }

    private void showFavorites() {
        List<POI> favorites = new ArrayList<>();
        // Each favourite id is resolved to its model through ModelCore, in the order the ids are
        // returned.
        for (long id : POI.getAllMapPinItemIdsFavorited(DatabaseFactory.getAppDatabase())) {
            favorites.add((POI) ModelCore.getCore().requestModel(Model.ModelType.POI, id, false));
        }
        // The adapter is created once and later given new lists, so the list view keeps the same
        // adapter across reloads.
        if (mAdapter == null) {
            // A box changed here tells the category lists to update and reloads this list, so an
            // unticked POI disappears at once.
            mAdapter = new POIAdapter(getActivity(), favorites, POIAdapter.POIListType.favorites_list, () -> {
                EventBus.getDefault().post(new UpdateFavoriteEvent());
                showFavorites();
            });
            setListAdapter(mAdapter);
        } else {
            mAdapter.setData(favorites);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListItemClick(ListView list, View row, int position, long id) {
        // id is the row id, which POIAdapter sets to the POI id.
        startActivity(new Intent(getActivity(), LaunchManager.getPOIDetailClass(getActivity())).putExtra("poi_id", id));
    }
}
