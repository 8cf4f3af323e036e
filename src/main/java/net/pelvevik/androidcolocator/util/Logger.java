package net.pelvevik.androidcolocator.util;

import android.util.Log;

/**
 * The library's log: each call logs the place it was made from.
 */
public final class Logger {
    private static final String TAG = "CoLocator";

    public static void info() {
        log(Log.INFO);
    }

    public static void error() {
        log(Log.ERROR);
    }

    public static void log() {
        log(Log.DEBUG);
    }

    private static void log(int priority) {
        // Frame 0 is log(int), frame 1 the public method, and frame 2 its caller. A call to
        // log(int) from anywhere else logs the wrong place.
        Log.println(priority, TAG, String.valueOf(new Throwable().getStackTrace()[2]));
    }
}
