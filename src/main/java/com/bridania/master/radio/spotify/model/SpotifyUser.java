package com.bridania.master.radio.spotify.model;

/**
 * The signed-in Spotify user; the radio issue adds its fields.
 */
public class SpotifyUser {
}
