/*
 * Hosts SettingsFragment in the content frame and handles the Spotify login result. It passes that
 * result to SpotifyUtils and shows a toast when the listener reports an error.
 */
package com.bridania.master.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.radio.spotify.SpotifyApiClient;
import com.bridania.master.radio.spotify.SpotifyUtils;

/**
 * The settings screen (SettingsFragment).
 */
public class SettingsActivity extends BaseActivity {

    // Request code of the Spotify login result
    private static final int SPOTIFY_REQUEST_CODE = 1138;

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment, so adding it only on a
        // fresh start keeps the restored instance instead of replacing it with a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingsFragment()).commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the Spotify login result is handled here; any other request code gets only the
        // superclass handling.
        if (requestCode == SPOTIFY_REQUEST_CODE) {
            SpotifyUtils.setSpotifyToken(requestCode, resultCode, intent, new SpotifyApiClient.OnGetSpotifyUserInfoListener() {
                @Override
                public void onError(int resultCode) {
                    Toast.makeText(getBaseContext(), R.string.spotify_login_failed, Toast.LENGTH_SHORT).show();
                }

                // Nothing is shown when the token is set without error.
                @Override
                public void onFinished() {
                }
            });
        }
    }
}
