package com.bridania.master.util;

import android.content.Context;

/**
 * The application context, for code that has no context of its own.
 */
public class ContextHelper {

    private static Context sContext;

    public static void setApplicationContext(Context context) {
        // Keeps the application context, so no activity is held; null until this is called.
        sContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
