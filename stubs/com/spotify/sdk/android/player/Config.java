package com.spotify.sdk.android.player;

import android.content.Context;

/**
 * Stand-in for the Spotify Player SDK's Config: the user's access token and the app's client id.
 */
public class Config {

    final String oauthToken;

    public Config(Context context, String oauthToken, String clientId) {
        this.oauthToken = oauthToken;
    }
}
