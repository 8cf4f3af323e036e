package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer r2's DefaultExtractorsFactory (the container formats the renderer reads).
 */
public class DefaultExtractorsFactory {
}
