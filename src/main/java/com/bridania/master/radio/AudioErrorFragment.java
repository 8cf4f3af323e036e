/*
 * Picks its message from the error_code argument alone. Any code other than 400 or 403, such as
 * the 404 AudioPlayerFragment reports when a SoundCloud track can't be resolved, falls back to the
 * not-found text.
 */
package com.bridania.master.radio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;

/**
 * The audio player's error screen (400 no network, 403 Spotify refused, else the music could not
 * be found) with a retry button (AudioPlayerActivity.onClickRetry).
 */
public class AudioErrorFragment extends BaseFragment {

    /**
     * Both values go into the arguments so they survive the fragment being recreated; onCreateView
     * reads only error_code.
     */
    public static AudioErrorFragment newInstance(int errorCode, int contentType) {
        AudioErrorFragment fragment = new AudioErrorFragment();
        Bundle args = new Bundle();
        args.putInt("error_code", errorCode);
        args.putInt("type", contentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.audio_error_fragment, container, false);
        int errorCode = getArguments().getInt("error_code");
        // Example: 403 gives the Spotify text, while 0 or 500 give the not-found text.
        int message = errorCode == 400 ? R.string.audio_error_no_network
                : errorCode == 403 ? R.string.audio_error_spotify_refused : R.string.audio_error_not_found;
        ((TextView) view.findViewById(R.id.audio_error_message)).setText(message);
        return view;
    }
}
