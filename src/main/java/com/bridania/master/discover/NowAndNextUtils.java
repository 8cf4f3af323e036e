package com.bridania.master.discover;

import android.database.Cursor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;

import java.util.TimeZone;

/**
 * The festival's start (the start of its first schedule day) against the current time.
 */
public class NowAndNextUtils {

    public static boolean isCurrentTimePreFestival() {
        // With no schedule days the start is 0.
        return TimeUtils.getCurrentUserTimeAsFestivalTime() < getFestivalStart();
    }

    /**
     * The festival's start in UTC milliseconds.
     */
    public static long getCountdownTime() {
        long start = getFestivalStart() * 1000L;
        // Turns the festival-local start into UTC by subtracting the zone's offset. For example,
        // 10:00 local in a zone at +2 h gives 08:00 UTC.
        return start - TimeZone.getTimeZone(PreferencesFactory.getActiveAppPreferences().getTimeZone()).getOffset(start);
    }

    /**
     * In festival time seconds; 0 when there are no schedule days.
     */
    private static long getFestivalStart() {
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT MIN(" + ScheduleDay.getKeyStart() + ") FROM "
                + ScheduleDay.LOADER.getTableName());
        try {
            // MIN always returns one row. On an empty table its value is NULL.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
