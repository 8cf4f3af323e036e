package com.bridania.master.radio.spotify;

import android.content.Intent;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.model.RefreshResponse;
import com.bridania.master.radio.spotify.model.SpotifyUser;

/**
 * Spotify sign-in. In this short form no sign-in succeeds yet; the radio issue connects the
 * Spotify SDK.
 */
public class SpotifyUtils {

    /**
     * Reads the result of the sign-in started for request 1138.
     */
    public static void setSpotifyToken(int requestCode, int resultCode, Intent data,
                                       SpotifyApiClient.OnGetSpotifyUserInfoListener listener) {
        listener.onError(resultCode);
    }

    public static void saveRefreshResponse(RefreshResponse response) {
        PreferencesFactory.getFestUserPreferences().setSpotifyToken(response.getAccessToken());
    }

    public static void saveSpotifyUser(SpotifyUser user) {
    }
}
