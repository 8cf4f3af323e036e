package com.bridania.master.proximity;

import android.content.Context;

import com.bridania.master.preferences.PreferencesFactory;

/**
 * The on-site (beacon and geofence) features of the active app.
 */
public class ProximityManager {

    public static boolean hasProximityFrameworkEnabled() {
        return PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled();
    }

    /**
     * Starts the on-site features of the active app; none are in the build yet.
     */
    public static void init(Context context) {
    }
}
