/*
 * Onboarding page with a Spotify sign-in button and a next button. The sign-in button is hidden
 * once a token is stored in the fest user preferences. The next button stays visible either way,
 * so the page can be passed without signing in.
 */
package com.bridania.master.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.SpotifyUtils;

/**
 * Onboarding page that offers the Spotify sign-in; the host hands the result to SpotifyUtils.
 */
public class SpotifyOnboardingFragment extends BaseFragment {

    private View mLoginButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboarding_spotify_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoginButton = view.findViewById(R.id.spotify_login_btn);
        registerForClickListener(new int[]{R.id.spotify_login_btn, R.id.spotify_next_btn});
        updateLoginButtons(PreferencesFactory.getFestUserPreferences().getSpotifyToken() != null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.spotify_login_btn) {
            SpotifyUtils.loginToSpotify(getActivity());
        } else if (v.getId() == R.id.spotify_next_btn) {
            // The hosting activity has to implement OnboardingListener for the next button to
            // work.
            castActivity(OnboardingListener.class).onClickNext();
        }
    }

    /**
     * Valid only after onViewCreated, since mLoginButton is set there; after a sign-in the host
     * can call it with true to hide the button.
     */
    public void updateLoginButtons(boolean loggedIn) {
        mLoginButton.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
    }
}
