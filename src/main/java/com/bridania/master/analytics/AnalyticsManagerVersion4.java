package com.bridania.master.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Records screen views and events. This build sends them to no analytics service: each hit is
 * written to the log.
 */
public class AnalyticsManagerVersion4 {

    private static final String TAG = "Analytics";

    public static void initAnalytics(Application application) {
        // Only the package name is logged. Nothing is set up.
        Log.i(TAG, "analytics of " + application.getPackageName());
    }

    public static void trackEvent(Context context, String event, Bundle params) {
        // The params are printed with Bundle.toString. Null params print as "null".
        Log.i(TAG, "event " + event + " " + params);
    }

    public static void trackScreenView(Context context, String screen) {
        Log.i(TAG, "screen " + screen);
    }

    public static void trackScreenView(Context context, String screen, String item) {
        // Example: screen "Artist" with item "Main Stage" is logged as "screen Artist: Main
        // Stage".
        trackScreenView(context, screen + ": " + item);
    }

    public static void trackScreenView(Context context, Class<?> screen) {
        // Uses the simple name, so classes with the same simple name in different packages log as
        // the same screen.
        trackScreenView(context, screen.getSimpleName());
    }
}
