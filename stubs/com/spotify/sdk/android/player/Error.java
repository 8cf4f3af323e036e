package com.spotify.sdk.android.player;

/**
 * Stand-in for the Spotify Player SDK's Error: why a call or the sign-in failed.
 */
public enum Error {
    kSpErrorLoginBadCredentials
}
