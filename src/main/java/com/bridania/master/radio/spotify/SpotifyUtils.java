/*
 * Starts a Spotify token login and stores what Spotify returns in the user's preferences: an
 * access token, a refreshed token or the user's id. loginToSpotify opens the SDK's login screen.
 * The host then passes its onActivityResult arguments to setSpotifyToken, which saves the token
 * and reports the outcome to the listener.
 */
package com.bridania.master.radio.spotify;

import android.app.Activity;
import android.content.Intent;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.model.RefreshResponse;
import com.bridania.master.radio.spotify.model.SpotifyUser;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;

/**
 * Spotify sign-in through the Spotify auth SDK; the token is kept in the user's preferences.
 */
public class SpotifyUtils {

    // Request code of the Spotify login result, handled by the hosts' onActivityResult
    private static final int REQUEST_CODE = 1138;

    public static void loginToSpotify(Activity activity) {
        AuthenticationRequest request = new AuthenticationRequest.Builder(
                PreferencesFactory.getActiveAppPreferences().getSpotifyClientId(),
                AuthenticationResponse.Type.TOKEN, activity.getPackageName() + "://spotify-callback")
                .setScopes(new String[]{"user-read-private", "streaming"})
                .build();
        // The result comes back to the activity's onActivityResult under REQUEST_CODE.
        AuthenticationClient.openLoginActivity(activity, REQUEST_CODE, request);
    }

    /**
     * Reads the result of the sign-in started for request 1138 and keeps its token.
     */
    public static void setSpotifyToken(int requestCode, int resultCode, Intent data,
                                       SpotifyApiClient.OnGetSpotifyUserInfoListener listener) {
        AuthenticationResponse response = AuthenticationClient.getResponse(resultCode, data);
        // Any other response type, such as an error or an empty result, goes to onError with the
        // activity's result code rather than the SDK's error text.
        if (response.getType() == AuthenticationResponse.Type.TOKEN) {
            // Only the token string is stored; it replaces any token kept before.
            PreferencesFactory.getFestUserPreferences().setSpotifyToken(response.getAccessToken());
            listener.onFinished();
        } else {
            listener.onError(resultCode);
        }
    }

    public static void saveRefreshResponse(RefreshResponse response) {
        // The refreshed token goes into the same preference as the sign-in token, so later readers
        // find it in one place.
        PreferencesFactory.getFestUserPreferences().setSpotifyToken(response.getAccessToken());
    }

    public static void saveSpotifyUser(SpotifyUser user) {
        // Only the id is kept from the profile.
        PreferencesFactory.getFestUserPreferences().setSpotifyUserId(user.getId());
    }
}
