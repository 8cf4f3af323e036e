package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Spotify Android Auth SDK's AuthenticationClient (Spotify sign-in cannot be
 * reached from this build): the login screen is LoginActivity, the stand-in's own.
 */
public class AuthenticationClient {

    public static void openLoginActivity(Activity activity, int requestCode, AuthenticationRequest request) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class)
                .putExtra(LoginActivity.EXTRA_CLIENT_ID, request.getClientId()), requestCode);
    }

    public static AuthenticationResponse getResponse(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return new AuthenticationResponse(AuthenticationResponse.Type.EMPTY, null);
        }
        return new AuthenticationResponse(AuthenticationResponse.Type.TOKEN, intent.getStringExtra(LoginActivity.EXTRA_ACCESS_TOKEN));
    }
}
