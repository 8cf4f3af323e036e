package com.bridania.master.radio.spotify;

import com.bridania.master.base.BaseFragment;

/**
 * Asks the user to sign in to Spotify; the radio issue adds its screen.
 */
public class SpotifyLoginFragment extends BaseFragment {
}
