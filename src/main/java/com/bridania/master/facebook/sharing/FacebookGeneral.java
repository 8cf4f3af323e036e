package com.bridania.master.facebook.sharing;

/**
 * The names and pictures of the Facebook friends who share with the user.
 */
public class FacebookGeneral {

    public static final String TABLE_NAME = "FacebookGeneral";

    public String getSqlCreateString() {
        // IF NOT EXISTS lets this run on every open without failing on an existing table.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(FacebookId INTEGER PRIMARY KEY, Name TEXT, PictureUrl TEXT)";
    }
}
