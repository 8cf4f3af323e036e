/*
 * Festival map screen. onViewCreated loads the map's pins into the shared MapViewModel, then finds
 * or makes the child SupportMapFragment and asks it for the map. When the map is ready, pin icons
 * are built off the main thread; only then are the clusters set up, every shown pin handed to the
 * map and the pin named in the arguments selected. The menu opens the filters screen over the
 * activity's content.
 */
package com.bridania.master.map;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.filter.MapFiltersFragment;
import com.bridania.master.map.models.Pin;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The festival (GPS) map: a Google map with the pins of the map's POIs, stages, saved pins and
 * parking lots, filtered through the filters screen of its menu.
 */
public class FestMapFragment extends BaseFestMapFragment {

    /**
     * The icon job started in onMapReady; disposed in onDestroy so its result is not delivered
     * after the fragment is gone.
     */
    private Disposable mIconsDisposable;

    public static FestMapFragment newInstance(long mapId, String pinType, long pinId) {
        return withArguments(new FestMapFragment(), mapId, pinType, pinId);
    }

    /**
     * Generic so subclasses can build their own fragment type with the same argument keys.
     */
    protected static <T extends BaseFestMapFragment> T withArguments(T fragment, long mapId, String pinType, long pinId) {
        Bundle args = new Bundle();
        args.putLong(MAP_ID, mapId);
        args.putString(PIN_TYPE, pinType);
        args.putLong(PIN_ID, pinId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The menu exists only when this kind of map has a filters screen; createFiltersFragment
        // returns null for none.
        setHasOptionsMenu(createFiltersFragment() != null);
        // MapViewModel.loadPins reads the pins at once, so they are held by the time onMapReady
        // calls showPins.
        loadPins();

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_view);
        // After a restore the child fragment manager already holds the map fragment, so one is
        // made only when none is found.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            // commitNow adds it at once, before getMapAsync is called on it.
            getChildFragmentManager().beginTransaction().replace(R.id.map_view, mapFragment).commitNow();
        }
        mapFragment.getMapAsync(this);
    }

    protected void loadPins() {
        getMapViewModel().loadPins(DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId()), getMap());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // The fragment may have left its context by the time the map is ready; nothing is set up
        // then.
        if (getContext() == null) return;
        // The icons may come from the network, so they are made off the main thread; the pins go on
        // the map once the renderers have them.
        mIconsDisposable = Single.fromCallable(() -> getMapViewModel().createPinIcons(getContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(icons -> {
                    initializeClusters(icons);
                    getMapViewModel().showPins();
                    selectPin();
                }, error -> {
                });
    }

    /**
     * Selects the pin named by the arguments (pin_type "POI", "STAGE", "SAVED_PIN" or "PARKING").
     */
    private void selectPin() {
        // No pin named in the arguments: nothing is selected.
        if (mPinType == null) return;
        int type;
        switch (mPinType) {
            case "POI":
                type = Pin.TYPE_POI;
                break;
            case "STAGE":
                type = Pin.TYPE_STAGE;
                break;
            case "SAVED_PIN":
                type = Pin.TYPE_SAVED_PIN;
                break;
            case "PARKING":
                type = Pin.TYPE_PARKING;
                break;
            // An unknown pin type selects nothing.
            default:
                return;
        }
        // Marker map keys are the pin type, an underscore and the id, the same form
        // updateSavedPins and removeSavedPin build.
        Pin pin = getMapViewModel().getMarkerMap().get(type + "_" + mPinId);
        // Only pins now on the map are in the marker map, so a pin hidden by a filter is not
        // selected.
        if (pin != null) {
            handleMarkerClick(pin, 16);
        }
    }

    /**
     * The filters screen of this kind of map, or null when it has none.
     */
    protected Fragment createFiltersFragment() {
        return MapFiltersFragment.newInstance(getMap().getId());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.map_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.map_filters) {
            // Added over the activity's whole content rather than the map's container, with the
            // same slide animations for entering, leaving and their back-stack reverses;
            // addToBackStack lets Back close it.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.filter_in_right, R.anim.filter_out_right, R.anim.filter_in_right, R.anim.filter_out_right)
                    .add(android.R.id.content, createFiltersFragment())
                    .addToBackStack(null)
                    .commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Null when the map never became ready.
        if (mIconsDisposable != null) {
            mIconsDisposable.dispose();
        }
        super.onDestroy();
    }
}
