package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer r2's TrackSelector.
 */
public abstract class TrackSelector {
}
