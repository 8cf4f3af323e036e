package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer r2's TrackSelection.
 */
public interface TrackSelection {

    interface Factory {
    }
}
