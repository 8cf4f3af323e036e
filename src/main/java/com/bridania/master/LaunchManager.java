/*
 * Maps each configurable screen to a class. The class name sits in a launch_* string resource and
 * ClassFinder turns it into a Class, so a build swaps screens through resources alone. The splash
 * screen is the one entry that resources cannot change.
 */
package com.bridania.master;

import android.content.Context;

import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ClassFinder;

/**
 * The screens this build is configured with (class names in the launch_* strings).
 */
public class LaunchManager {

    public static Class<?> getSplashAppActivity() {
        // Not configurable: it always returns SplashAppActivity, whatever the resources hold.
        return SplashAppActivity.class;
    }

    public static Class getOnboardingClass(Context context) {
        return find(context, R.string.launch_onboarding_activity);
    }

    /**
     * The Discover screen in launch mode Discover, else the landing screen.
     */
    public static Class getLandingClass(Context context) {
        // The launch mode is read on every call, so a change in GlobalPreferences takes effect the
        // next time the landing screen is asked for.
        return find(context, PreferencesFactory.getGlobalPreferences().getLaunchMode() == GlobalPreferences.LaunchMode.DISCOVER
                ? R.string.launch_discover_activity : R.string.launch_landing_activity);
    }

    public static Class getArtistDetailClass(Context context) {
        return find(context, R.string.launch_artist_detail_activity);
    }

    public static Class getPOIDetailClass(Context context) {
        return find(context, R.string.launch_poi_detail_activity);
    }

    public static Class getPushTagSelectionActivityClass(Context context) {
        return find(context, R.string.launch_push_tag_selection_activity);
    }

    private static Class find(Context context, int classNameId) {
        return ClassFinder.findClass(context, context.getString(classNameId));
    }
}
