package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

/**
 * Stand-in for ExoPlayer r2's ExoPlayerFactory (ExoPlayer of that age is not served; its renderers
 * are a device's media engine): makes the stand-in player.
 */
public final class ExoPlayerFactory {

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector, LoadControl loadControl) {
        // Ignores its arguments, while ExoPlayer builds the player from them.
        return new SimpleExoPlayer();
    }
}
