package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer r2's DefaultLoadControl.
 */
public class DefaultLoadControl implements LoadControl {
}
