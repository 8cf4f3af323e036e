package com.bridania.master.util;

import android.database.Cursor;

import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.ArrayList;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    private Utils() {
    }

    /**
     * The longs of column 0, one a row; closes the cursor.
     */
    public static ArrayList<Long> convertCursorToIds(Cursor cursor) {
        return ModelQueries.convertCursorToIds(cursor);
    }

    /**
     * Whether package downloads fetch the app settings only (build setting DownloadSettingsOnly).
     */
    public static boolean downloadAppSettings() {
        return PreferencesFactory.getGlobalPreferences().isDownloadSettingsOnly();
    }

    /**
     * The presence (proximity) server's address, ending in "/".
     */
    public static String getPresenceUrl() {
        return PreferencesFactory.getGlobalPreferences().getPresenceUrl();
    }

    public static long getPresenceExpoId() {
        return PreferencesFactory.getActiveAppPreferences().getPresenceExpoId();
    }
}
