package com.bridania.master.model;

/**
 * A type a list can be filtered by.
 */
public interface FilterableType {

    /**
     * EventType implements this with the id and name of its table row.
     */
    long getId();

    String getName();
}
