package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer r2's LoadControl (buffering policy of the renderer).
 */
public interface LoadControl {
}
