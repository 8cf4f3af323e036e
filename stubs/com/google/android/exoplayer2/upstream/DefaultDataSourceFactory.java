package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Stand-in for ExoPlayer r2's DefaultDataSourceFactory (where the renderer would read the stream from).
 */
public class DefaultDataSourceFactory {

    public DefaultDataSourceFactory(Context context, String userAgent, Object listener) {
    }
}
