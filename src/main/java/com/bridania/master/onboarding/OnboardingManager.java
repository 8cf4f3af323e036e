/*
 * Builds the ordered list of onboarding pages for the active app from its downloaded settings. The
 * location page always comes first. The push tag, form, live story and Spotify pages follow in
 * that fixed order, each only when its setting turns it on. Every page is created without
 * arguments.
 */
package com.bridania.master.onboarding;

import android.content.Context;

import com.bridania.master.adapter.SimpleFragmentPagerAdapter.FragmentParams;
import com.bridania.master.form.FormFragment;
import com.bridania.master.livestory.LiveStorySetupFragment;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.push.PushTagSelectionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The onboarding pages the active app's settings turn on, in the order they are shown.
 */
public class OnboardingManager {

    public List<FragmentParams> loadFragments(Context context) {
        AppPreferences preferences = PreferencesFactory.getActiveAppPreferences();
        List<FragmentParams> fragments = new ArrayList<>();
        fragments.add(new FragmentParams(LocationSetupFragment.class, null));
        if (preferences.hasPushTagsEnabled()) {
            fragments.add(new FragmentParams(PushTagSelectionFragment.class, null));
        }
        if (preferences.hasOnboardingFormEnabled()) {
            fragments.add(new FragmentParams(FormFragment.class, null));
        }
        if (preferences.hasLiveStoryEnabled()) {
            fragments.add(new FragmentParams(LiveStorySetupFragment.class, null));
        }
        // Both null and an empty client id leave the Spotify page out, for example when an app's
        // settings carry no SpotifyClientId.
        String spotifyClientId = preferences.getSpotifyClientId();
        if (spotifyClientId != null && !spotifyClientId.isEmpty()) {
            fragments.add(new FragmentParams(SpotifyOnboardingFragment.class, null));
        }
        return fragments;
    }
}
