package com.bridania.master.facebook.sharing;

/**
 * The last location Facebook friends who share it have sent.
 */
public class FacebookLocation {

    public static final String TABLE_NAME = "FacebookLocation";

    public String getSqlCreateString() {
        // FacebookId as the primary key allows only one location row per friend.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(FacebookId INTEGER PRIMARY KEY, Lat REAL, Long REAL,"
                + " LastUpdated INTEGER)";
    }
}
