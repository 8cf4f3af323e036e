package com.bridania.master.map.filter;

import com.bridania.master.map.filter.models.MapPinCategoryFilter;

import java.util.List;

/**
 * The friends who share their location, as filter rows: a checked friend shows on the map.
 */
public class FriendFiltersAdapter extends MapFiltersAdapter {

    /**
     * Friend rows behave like plain filter rows; a checked friend shows on the map.
     */
    public FriendFiltersAdapter(List<MapPinCategoryFilter> friends, OnClickFilterListener listener) {
        super(friends, listener);
    }
}
