package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

/**
 * Stand-in for ExoPlayer r2's SimpleExoPlayer (a renderer): it takes the calls the app makes and
 * reports the playback state they lead to; it decodes and plays no sound.
 */
public class SimpleExoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_READY = 3;

    private boolean mPlayWhenReady;
    private int mState = STATE_IDLE;

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public void prepare(ExtractorMediaSource source) {
        // Ready at once, while ExoPlayer passes through buffering first.
        mState = STATE_READY;
    }

    public void stop() {
        mState = STATE_IDLE;
    }

    public int getPlaybackState() {
        return mState;
    }
}
