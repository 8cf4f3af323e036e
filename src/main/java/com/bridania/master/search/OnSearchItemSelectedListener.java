package com.bridania.master.search;

/**
 * Implemented by the search screen: a past query was picked.
 */
public interface OnSearchItemSelectedListener {
    /**
     * Receives the query text exactly as stored in the search history.
     */
    void onItemSelected(String query);
}
