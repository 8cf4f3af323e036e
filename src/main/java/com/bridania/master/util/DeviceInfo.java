package com.bridania.master.util;

import android.os.Build;

/**
 * How the app names itself to servers.
 */
public class DeviceInfo {

    public static String getUserAgentKeyString() {
        return "User-Agent";
    }

    public static String getUserAgentValueString() {
        return ContextHelper.getApplicationContext().getPackageName() + " (Android " + Build.VERSION.RELEASE + "; "
            + Build.MODEL + ")";
    }
}
