package com.bridania.master.radio;

import android.content.Context;

/**
 * A player of one streaming service for the audio player screen; it reports to its listener.
 */
public abstract class FestAudioPlayer {

    /**
     * The callbacks a player sends to the screen: setup finished, sign-in failed, track ended, and
     * a permission problem with its message.
     */
    public interface AudioPlayerListener {
        void onInitialized();

        void onLoginError();

        void onSongEnd();

        void onPermissionError(String message);
    }

    /**
     * This flag lives in the base class rather than in each player. It changes only through
     * setIsPlaying and is false until then.
     */
    private boolean mIsPlaying;

    public abstract void initializePlayer(Context context, AudioPlayerListener listener);

    /**
     * Starts the track at the URL, or pauses / resumes the one started.
     */
    public abstract void play(String url);

    public abstract void pause();

    public abstract void resume();

    public abstract void playTrack(String track);

    public abstract int getCurrentPosition();

    public abstract void updateTrackPosition(int position);

    public abstract long getPlayingTrackDuration();

    public abstract void destroy();

    public abstract void raiseVolume();

    public abstract void lowerVolume();

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public void setIsPlaying(boolean isPlaying) {
        mIsPlaying = isPlaying;
    }
}
