package net.pelvevik.androidcolocator.util;

import android.content.Context;

/**
 * The scanner's name for {@link TimeUtils2#getTime}.
 */
public final class Clock {

    public static long now(Context context) {
        return TimeUtils2.getTime(context);
    }
}
