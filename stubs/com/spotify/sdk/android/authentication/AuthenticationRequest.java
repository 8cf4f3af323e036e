package com.spotify.sdk.android.authentication;

/**
 * Stand-in for the Spotify Android Auth SDK's AuthenticationRequest: the app's client id, the kind
 * of answer, the redirect URI and the scopes asked for.
 */
public class AuthenticationRequest {

    private final String mClientId;

    private AuthenticationRequest(String clientId) {
        mClientId = clientId;
    }

    public String getClientId() {
        return mClientId;
    }

    public static class Builder {

        private final String mClientId;

        /**
         * The response type, redirect URI and scopes are not kept, unlike Spotify's.
         */
        public Builder(String clientId, AuthenticationResponse.Type responseType, String redirectUri) {
            mClientId = clientId;
        }

        public Builder setScopes(String[] scopes) {
            return this;
        }

        public AuthenticationRequest build() {
            return new AuthenticationRequest(mClientId);
        }
    }
}
