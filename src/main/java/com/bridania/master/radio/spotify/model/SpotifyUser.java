package com.bridania.master.radio.spotify.model;

/**
 * The Spotify user the Web API returns for "me"; the radio screens read its fields.
 */
public class SpotifyUser {
}
