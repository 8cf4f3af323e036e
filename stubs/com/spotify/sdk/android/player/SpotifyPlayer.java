package com.spotify.sdk.android.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Spotify Player SDK's player (a streaming service): it becomes ready on the main
 * thread, signs in with the token it was made with (any token that is not empty is taken), and keeps
 * and reports the playback state of the URI it is told to play; no sound is streamed.
 */
public class SpotifyPlayer implements Player {

    public interface InitializationObserver {
        void onInitialized(SpotifyPlayer player);

        void onError(Throwable error);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<ConnectionStateCallback> mConnectionCallbacks = new ArrayList<>();
    private final List<NotificationCallback> mNotificationCallbacks = new ArrayList<>();
    private boolean mLoggedIn;
    private String mUri;
    private boolean mPlaying;
    private long mPositionMs;
    private long mPlayingSince;

    SpotifyPlayer(String token) {
        mLoggedIn = token != null && !token.isEmpty();
    }

    void initialize(InitializationObserver observer) {
        mHandler.post(() -> {
            observer.onInitialized(this);
            reportLogin();
        });
    }

    void shutdown() {
        mPlaying = false;
        mConnectionCallbacks.clear();
        mNotificationCallbacks.clear();
    }

    public void login(String token) {
        mLoggedIn = token != null && !token.isEmpty();
        mHandler.post(this::reportLogin);
    }

    private void reportLogin() {
        for (ConnectionStateCallback callback : new ArrayList<>(mConnectionCallbacks)) {
            if (mLoggedIn) {
                callback.onLoggedIn();
            } else {
                callback.onLoginFailed(Error.kSpErrorLoginBadCredentials);
            }
        }
    }

    public void setConnectivityStatus(OperationCallback callback, Connectivity connectivity) {
        callback.onSuccess();
    }

    public void addNotificationCallback(NotificationCallback callback) {
        mNotificationCallbacks.add(callback);
    }

    public void addConnectionStateCallback(ConnectionStateCallback callback) {
        mConnectionCallbacks.add(callback);
    }

    public void playUri(OperationCallback callback, String uri, int index, int positionMs) {
        if (!mLoggedIn) {
            callback.onError(Error.kSpErrorLoginBadCredentials);
            return;
        }
        mUri = uri;
        mPositionMs = positionMs;
        setPlaying(true, callback);
    }

    public void pause(OperationCallback callback) {
        setPlaying(false, callback);
    }

    public void resume(OperationCallback callback) {
        setPlaying(mUri != null, callback);
    }

    public void seekToPosition(OperationCallback callback, int positionMs) {
        mPositionMs = positionMs;
        mPlayingSince = SystemClock.uptimeMillis();
        callback.onSuccess();
    }

    private void setPlaying(boolean playing, OperationCallback callback) {
        mPositionMs = getPlaybackState().positionMs;
        mPlayingSince = SystemClock.uptimeMillis();
        mPlaying = playing;
        callback.onSuccess();
        for (NotificationCallback notification : new ArrayList<>(mNotificationCallbacks)) {
            notification.onPlaybackEvent(playing ? PlayerEvent.kSpPlaybackNotifyPlay : PlayerEvent.kSpPlaybackNotifyPause);
        }
    }

    public PlaybackState getPlaybackState() {
        return new PlaybackState(mPlaying, mPlaying ? mPositionMs + SystemClock.uptimeMillis() - mPlayingSince : mPositionMs);
    }

    public Metadata getMetadata() {
        return new Metadata(mUri == null ? null : new Metadata.Track());
    }
}
