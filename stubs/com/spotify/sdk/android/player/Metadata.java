package com.spotify.sdk.android.player;

/**
 * Stand-in for the Spotify Player SDK's Metadata: the track being played. The stand-in has no
 * catalogue, so it knows no track's length (0).
 */
public class Metadata {

    public final Track currentTrack;

    Metadata(Track currentTrack) {
        this.currentTrack = currentTrack;
    }

    public static class Track {
        public final long durationMs = 0;
    }
}
