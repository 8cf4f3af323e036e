package com.bridania.master.model;

/**
 * The tables of the social screens, created with the app database; none of them is in use yet.
 */
public class Social {

    /**
     * Empty, so creating the app database adds no social tables.
     */
    public static final String[] SQL_CREATE_STRINGS = {};

    private Social() {
    }
}
