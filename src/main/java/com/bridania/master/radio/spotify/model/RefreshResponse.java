package com.bridania.master.radio.spotify.model;

/**
 * The token refresh answer.
 */
public class RefreshResponse {
    private String access_token;

    public String getAccessToken() {
        return access_token;
    }
}
