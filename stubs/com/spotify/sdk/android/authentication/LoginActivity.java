package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Spotify Android Auth SDK's login screen (a sign-in service): it signs the user
 * in at once and answers an access token made for the app's client id.
 */
public class LoginActivity extends Activity {

    static final String EXTRA_CLIENT_ID = "client_id";
    static final String EXTRA_ACCESS_TOKEN = "access_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String clientId = getIntent().getStringExtra(EXTRA_CLIENT_ID);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, "spotify-stand-in-" + clientId));
        finish();
    }
}
