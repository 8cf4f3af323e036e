package com.bridania.master.radio;

import android.os.Bundle;

import com.bridania.master.base.BaseFragment;

/**
 * Plays the Spotify URI or SoundCloud URL of AudioPlayerActivity. In this short form it holds its
 * arguments only; the radio issue adds the player.
 */
public class AudioPlayerFragment extends BaseFragment {

    public static AudioPlayerFragment newInstance(int type, String data) {
        AudioPlayerFragment fragment = new AudioPlayerFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnErrorListener {
        void onError(int errorCode);
    }

    public interface SpotifyAuthFailedListener {
        void onSpotifyAuthFailed();
    }
}
