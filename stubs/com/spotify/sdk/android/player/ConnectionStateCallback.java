package com.spotify.sdk.android.player;

/**
 * Stand-in for the Spotify Player SDK's ConnectionStateCallback: how the sign-in went.
 */
public interface ConnectionStateCallback {
    void onLoggedIn();

    void onLoggedOut();

    void onLoginFailed(Error error);

    void onTemporaryError();

    void onConnectionMessage(String message);
}
