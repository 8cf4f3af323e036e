package net.pelvevik.androidcolocator.util;

import android.content.Context;

/**
 * The scanner's name for {@link TimeUtils#getTime}.
 */
public final class Clock {

    public static long now(Context context) {
        // The same source as TimeUtils, so the scanner's stamps match the connector's.
        return TimeUtils.getTime(context);
    }
}
