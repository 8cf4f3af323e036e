/*
 * Reads type and data from its arguments once the view exists and starts one of two paths. For
 * SoundCloud it listens to the AudioPlayer under TAG and asks SoundcloudApiClient to resolve the
 * data, which ends in onResolved or onError. Any other type creates a SpotifyAudioPlayer that
 * calls onInitialized once it is ready. Both paths share the play/pause button, refreshed by
 * updatePlayPause after each tap and player callback. Errors go to the host activity through
 * castActivity as OnErrorListener or SpotifyAuthFailedListener, and onDestroy releases whichever
 * player was set up.
 */
package com.bridania.master.radio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.soundcloud.SoundcloudApiClient;

/**
 * Plays the Spotify URI (type 0) through the Spotify player, or the SoundCloud track or playlist
 * (type 1, its first track) through the app's AudioPlayer, with a play / pause button.
 */
public class AudioPlayerFragment extends BaseFragment
        implements FestAudioPlayer.AudioPlayerListener, AudioPlayer.Mp3Listener, SoundcloudApiClient.OnTrackResolvedListener {

    private static final String TAG = AudioPlayerFragment.class.getSimpleName();
    /**
     * Only 1 selects SoundCloud; every other value, including 0, takes the Spotify path.
     */
    private static final int TYPE_SOUNDCLOUD = 1;

    private int mType;
    private String mData;
    /**
     * Null for SoundCloud; otherwise set in onViewCreated.
     */
    private FestAudioPlayer mSpotifyPlayer;
    private TextView mTitleView;
    private ImageView mPlayPauseButton;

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.audio_player_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mType = getArguments().getInt("type");
        mData = getArguments().getString("data");
        mTitleView = view.findViewById(R.id.audio_player_title);
        mPlayPauseButton = view.findViewById(R.id.audio_player_playpause);
        // The raw data is shown as the title until onResolved supplies the track title.
        mTitleView.setText(mData);
        registerForClickListener(R.id.audio_player_playpause);

        if (mType == TYPE_SOUNDCLOUD) {
            // Registered under TAG, the same key onDestroy removes.
            AudioPlayer.getInstance(getActivity().getApplicationContext()).addMp3Listener(TAG, this);
            SoundcloudApiClient.resolveTrack(mData, this);
        } else {
            mSpotifyPlayer = new SpotifyAudioPlayer();
            mSpotifyPlayer.initializePlayer(getActivity(), this);
        }
        // Sets the button from the player's current state before this fragment has started
        // anything.
        updatePlayPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.audio_player_playpause) {
            super.onClick(v);
        } else if (mType != TYPE_SOUNDCLOUD) {
            // For Spotify, every tap calls play with the URI again.
            mSpotifyPlayer.play(mData);
        } else if (audioPlayer().isMp3Playing()) {
            audioPlayer().pauseMp3();
        } else if (audioPlayer().isMp3Paused()) {
            audioPlayer().resumeMp3();
        }
        updatePlayPause();
    }

    private AudioPlayer audioPlayer() {
        return AudioPlayer.getInstance(getActivity().getApplicationContext());
    }

    private void updatePlayPause() {
        // Player callbacks can arrive after the view is gone; in that case they change nothing.
        if (getView() == null) {
            return;
        }
        boolean playing = mType == TYPE_SOUNDCLOUD ? audioPlayer().isMp3Playing() : mSpotifyPlayer.isPlaying();
        mPlayPauseButton.setImageResource(playing ? R.drawable.radio_stream_pause_btn : R.drawable.radio_stream_play_btn);
        mPlayPauseButton.setContentDescription(getString(playing ? R.string.audio_player_pause : R.string.audio_player_play));
    }

    // Spotify

    @Override
    public void onInitialized() {
        // Playback starts as soon as the Spotify player is ready, without a tap.
        mSpotifyPlayer.play(mData);
        updatePlayPause();
    }

    @Override
    public void onLoginError() {
        // A Spotify login failure goes to the host activity instead of this fragment's error path.
        castActivity(SpotifyAuthFailedListener.class).onSpotifyAuthFailed();
    }

    @Override
    public void onSongEnd() {
        // The flag is reset so that isPlaying, read by updatePlayPause, turns the button back to
        // play.
        mSpotifyPlayer.setIsPlaying(false);
        updatePlayPause();
    }

    @Override
    public void onPermissionError(String message) {
        // A permission error replaces the title with its message and leaves the button as it is.
        mTitleView.setText(message);
    }

    // SoundCloud

    @Override
    public void onResolved(long trackId, String title, String streamUrl) {
        // Resolution is asynchronous; once the fragment is no longer added, the track is neither
        // shown nor played.
        if (isAdded()) {
            mTitleView.setText(title);
            audioPlayer().playMp3(streamUrl, trackId, false);
        }
    }

    @Override
    public void onError() {
        if (isAdded()) {
            // AudioErrorFragment has no text of its own for 404, so it shows the not-found
            // message.
            castActivity(OnErrorListener.class).onError(404);
        }
    }

    @Override
    public void onReady(long songId) {
        updatePlayPause();
    }

    @Override
    public boolean onUpdate(long songId, int currentPosition) {
        return true;
    }

    @Override
    public void onDone(long songId, boolean completed) {
        updatePlayPause();
    }

    @Override
    public void onDestroy() {
        // Removing the TAG listener keeps the player from calling back into this fragment after it
        // is destroyed, and the stream stops with it; for Spotify, the null check covers a
        // fragment whose view was never created.
        if (mType == TYPE_SOUNDCLOUD) {
            audioPlayer().removeMp3Listener(TAG);
            audioPlayer().stopMp3(false);
        } else if (mSpotifyPlayer != null) {
            mSpotifyPlayer.destroy();
        }
        super.onDestroy();
    }
}
