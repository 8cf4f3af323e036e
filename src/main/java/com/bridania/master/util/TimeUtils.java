package com.bridania.master.util;

import com.bridania.master.preferences.PreferencesFactory;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Times of the festival are kept as "festival time": the seconds of the festival's wall clock
 * read as UTC, e.g. 20:00 on stage is stored as 20:00 UTC of that day.
 */
public class TimeUtils {

    private TimeUtils() {
    }

    /**
     * Now, in festival time seconds: the festival's time zone comes from the app's settings.
     */
    public static long getCurrentUserTimeAsFestivalTime() {
        long now = System.currentTimeMillis();
        // An unknown zone id falls back to GMT, giving no offset.
        TimeZone zone = TimeZone.getTimeZone(PreferencesFactory.getActiveAppPreferences().getTimeZone());
        // The offset at this instant, daylight saving included, e.g. 18:00 UTC in a zone at +2 h
        // gives 20:00.
        return (now + zone.getOffset(now)) / 1000;
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Now, in UTC seconds.
     */
    public static long getCurrentUserTime() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Now in festival time, as a UTC calendar.
     */
    public static Calendar getCurrentCalendar() {
        // UTC, so the calendar's fields read as the festival's wall clock.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(getCurrentUserTimeAsFestivalTime() * 1000);
        return calendar;
    }
}
