package com.bridania.master.map.parking;

import androidx.fragment.app.Fragment;

import com.bridania.master.map.FestMapFragment;

/**
 * A parking map: its parking lots and saved pins, filtered by parking type.
 */
public class ParkingMapFragment extends FestMapFragment {

    public static ParkingMapFragment newInstance(long mapId, String pinType, long pinId) {
        return withArguments(new ParkingMapFragment(), mapId, pinType, pinId);
    }

    @Override
    protected Fragment createFiltersFragment() {
        // The filters are built for this map's id, so getMap() must be set before this is called.
        return ParkingFiltersFragment.newInstance(getMap().getId());
    }
}
