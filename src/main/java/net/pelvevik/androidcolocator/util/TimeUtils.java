package net.pelvevik.androidcolocator.util;

import android.content.Context;

public final class TimeUtils {

    /**
     * The time stamped on the data sent, in ms since the epoch.
     */
    public static Long getTime(Context context) {
        // Wall-clock time, so the stamps move if the device clock is changed.
        return System.currentTimeMillis();
    }
}
