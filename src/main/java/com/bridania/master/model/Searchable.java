package com.bridania.master.model;

/**
 * A model the map search lists.
 */
public interface Searchable {

    String getDescription();

    String getListViewImageUrl();

    long getMapPinCategoryId();
}
