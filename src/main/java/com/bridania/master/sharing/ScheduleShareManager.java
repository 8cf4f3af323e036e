/*
 * Reads the app's schedule-sharing flag and reads and writes the user's choice in the social
 * preferences. The single instance holds no state of its own, so every call goes to the
 * preferences.
 */
package com.bridania.master.sharing;

import com.bridania.master.preferences.PreferencesFactory;

/**
 * Whether the user shares the schedule with Facebook friends (through Parse).
 */
public class ScheduleShareManager {

    private static final ScheduleShareManager sInstance = new ScheduleShareManager();

    public static ScheduleShareManager getInstance() {
        return sInstance;
    }

    public static boolean isSharingScheduleAvailable() {
        return PreferencesFactory.getActiveAppPreferences().isScheduleSharingEnabled();
    }

    public boolean isSharingSchedule() {
        return PreferencesFactory.getActiveSocialPreferences().isSharingSchedule();
    }

    public void setSharingSchedule(boolean sharing) {
        PreferencesFactory.getActiveSocialPreferences().setSharingSchedule(sharing);
    }
}
