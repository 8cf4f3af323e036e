package com.spotify.sdk.android.player;

import android.net.ConnectivityManager;

/**
 * Stand-in for the Spotify Player SDK's Connectivity: the kind of network the player streams over.
 */
public enum Connectivity {
    OFFLINE, MOBILE, WIRELESS;

    public static Connectivity fromNetworkType(int type) {
        return type == ConnectivityManager.TYPE_MOBILE ? MOBILE : WIRELESS;
    }
}
