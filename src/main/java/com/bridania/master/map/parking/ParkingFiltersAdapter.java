package com.bridania.master.map.parking;

import com.bridania.master.map.filter.MapFiltersAdapter;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;

import java.util.List;

/**
 * The parking types of a parking map and its saved pins, as filter rows.
 */
public class ParkingFiltersAdapter extends MapFiltersAdapter {

    /**
     * Parking types and saved pins share one list of plain filter rows.
     */
    public ParkingFiltersAdapter(List<MapPinCategoryFilter> filters, OnClickFilterListener listener) {
        super(filters, listener);
    }
}
