package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

/**
 * Stand-in for ExoPlayer r2's Util: the user agent the renderer's requests would carry.
 */
public final class Util {

    public static String getUserAgent(Context context, String applicationName) {
        // Has no app version name, unlike ExoPlayer's.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.0.4";
    }
}
