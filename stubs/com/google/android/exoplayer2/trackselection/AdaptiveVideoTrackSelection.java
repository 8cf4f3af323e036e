/*
 * The factory ignores its bandwidth meter, unlike ExoPlayer's, which uses it to adapt tracks.
 */
package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer r2's AdaptiveVideoTrackSelection.
 */
public class AdaptiveVideoTrackSelection implements TrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        public Factory(Object bandwidthMeter) {
        }
    }
}
