package com.spotify.sdk.android.player;

/**
 * Stand-in for the Spotify Player SDK's PlayerEvent: what the player reports.
 */
public enum PlayerEvent {
    kSpPlaybackNotifyPlay, kSpPlaybackNotifyPause, kSpPlaybackNotifyAudioDeliveryDone, kSpPlaybackNotifyLostPermission
}
