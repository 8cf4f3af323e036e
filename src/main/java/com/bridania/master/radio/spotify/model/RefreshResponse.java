package com.bridania.master.radio.spotify.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a Spotify token refresh.
 */
public class RefreshResponse {

    /**
     * Gson fills this from the JSON key access_token. It stays null when the key is absent.
     */
    @SerializedName("access_token")
    private String mAccessToken;

    public String getAccessToken() {
        return mAccessToken;
    }
}
