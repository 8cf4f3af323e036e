package com.bridania.master.facebook.sharing;

/**
 * The events Facebook friends who share their schedule have put on it.
 */
public class FacebookSchedule {

    public static final String TABLE_NAME = "FacebookSchedule";

    public String getSqlCreateString() {
        // The composite key lets a friend have many events, but each event only once.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(FacebookId INTEGER, EventId INTEGER,"
                + " PRIMARY KEY (FacebookId, EventId))";
    }
}
