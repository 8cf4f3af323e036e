package com.spotify.sdk.android.authentication;

/**
 * Stand-in for the Spotify Android Auth SDK's AuthenticationResponse: a token, or nothing when the
 * user left the login.
 */
public class AuthenticationResponse {

    public enum Type {TOKEN, CODE, ERROR, EMPTY, UNKNOWN}

    private final Type mType;
    private final String mAccessToken;

    AuthenticationResponse(Type type, String accessToken) {
        mType = type;
        mAccessToken = accessToken;
    }

    public Type getType() {
        return mType;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
