package com.spotify.sdk.android.player;

/**
 * Stand-in for the Spotify Player SDK's PlaybackState.
 */
public class PlaybackState {

    public final boolean isPlaying;
    public final long positionMs;

    PlaybackState(boolean isPlaying, long positionMs) {
        this.isPlaying = isPlaying;
        this.positionMs = positionMs;
    }
}
