/*
 * Keeps the festival user's Spotify session in the "fest_user" file. Tokens and the user id are
 * stored as strings, premium as "true" or "false" text, and missing tokens read as null.
 */
package com.bridania.master.preferences;

import android.content.Context;

public class FestUserPreferences extends BasePreferences {

    FestUserPreferences(Context context) {
        super(context, "fest_user");
    }

    public String getSpotifyToken() {
        return getString("SpotifyToken", null);
    }

    public void setSpotifyToken(String token) {
        putString("SpotifyToken", token);
    }

    public String getSpotifyRefreshToken() {
        return getString("SpotifyRefreshToken", null);
    }

    public void setSpotifyPremium(boolean premium) {
        putBoolean("SpotifyPremium", premium);
    }

    public void setSpotifyUserId(String id) {
        putString("SpotifyUserId", id);
    }
}
