package com.bridania.master.radio.spotify.model;

import com.google.gson.annotations.SerializedName;

/**
 * The Spotify user the Web API returns for "me".
 */
public class SpotifyUser {

    /**
     * Gson fills this from the id field of the returned user object.
     */
    @SerializedName("id")
    private String mId;

    public String getId() {
        return mId;
    }
}
