package com.bridania.master.radio;

import android.os.Bundle;

import com.bridania.master.base.BaseFragment;

/**
 * The audio player's error screen (400 no network, 403 Spotify refused). In this short form it
 * holds its arguments only; the radio issue adds the screen.
 */
public class AudioErrorFragment extends BaseFragment {

    public static AudioErrorFragment newInstance(int errorCode, int contentType) {
        AudioErrorFragment fragment = new AudioErrorFragment();
        Bundle args = new Bundle();
        args.putInt("error_code", errorCode);
        args.putInt("type", contentType);
        fragment.setArguments(args);
        return fragment;
    }
}
