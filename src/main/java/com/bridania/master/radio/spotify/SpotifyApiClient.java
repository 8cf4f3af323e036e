/*
 * Holds only the callback that reports how a Spotify sign-in ended.
 */
package com.bridania.master.radio.spotify;

public class SpotifyApiClient {

    public interface OnGetSpotifyUserInfoListener {
        void onFinished();

        void onError(int resultCode);
    }
}
