/*
 * Shows the Spotify sign-in layout with one login button, and starts the SDK login from the host
 * activity when that button is clicked.
 */
package com.bridania.master.radio.spotify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;

/**
 * Asks the user to sign in to Spotify; the host gets the result in onActivityResult (request 1138).
 */
public class SpotifyLoginFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.spotify_login_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerForClickListener(R.id.spotify_login_button);
    }

    @Override
    public void onClick(View v) {
        // The click handler is shared, so the view id selects the login button.
        if (v.getId() == R.id.spotify_login_button) {
            SpotifyUtils.loginToSpotify(getActivity());
        }
    }
}
