package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer r2's DefaultTrackSelector.
 */
public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
