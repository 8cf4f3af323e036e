package com.spotify.sdk.android.player;

/**
 * Stand-in for the Spotify Player SDK's Player: the callbacks of its calls and events.
 */
public interface Player {

    interface OperationCallback {
        void onSuccess();

        void onError(Error error);
    }

    interface NotificationCallback {
        void onPlaybackEvent(PlayerEvent event);

        void onPlaybackError(Error error);
    }
}
