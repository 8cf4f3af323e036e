package com.bridania.master.map.basic;

import androidx.fragment.app.Fragment;

import com.bridania.master.map.FestMapFragment;

/**
 * A basic map: the map's own look (style, KML, tiles) without pins or filters.
 */
public class BasicMapFragment extends FestMapFragment {

    public static BasicMapFragment newInstance(long mapId) {
        // No pin to focus, so the pin type is null and the pin id 0.
        return withArguments(new BasicMapFragment(), mapId, null, 0);
    }

    /**
     * Left empty so no pins load and only the map's own look shows.
     */
    @Override
    protected void loadPins() {
    }

    @Override
    protected Fragment createFiltersFragment() {
        // No filters fragment, as there are no pins to filter.
        return null;
    }
}
