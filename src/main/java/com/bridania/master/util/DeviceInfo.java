/*
 * Collects the package name, Android release, manufacturer and model, and the app version name and
 * code into a plain holder. It also builds a User-Agent header value from the package, release and
 * model. Both read the application context from ContextHelper, so that context must be set first.
 */
package com.bridania.master.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * How the app names itself to servers, and the app version and device for feedback and settings.
 */
public class DeviceInfo {

    public String appVersion;
    public int appVersionCode;
    public String packageName;
    public String androidVersion;
    public String androidDevice;

    public static DeviceInfo getDeviceInfo() {
        Context context = ContextHelper.getApplicationContext();
        DeviceInfo info = new DeviceInfo();
        info.packageName = context.getPackageName();
        info.androidVersion = Build.VERSION.RELEASE;
        info.androidDevice = Build.MANUFACTURER + " " + Build.MODEL;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(info.packageName, 0);
            info.appVersion = packageInfo.versionName;
            info.appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version name becomes empty and the version code keeps its
            // default of 0.
            info.appVersion = "";
        }
        return info;
    }

    public static String getUserAgentKeyString() {
        return "User-Agent";
    }

    /**
     * Produces the form "<package> (Android <release>; <model>)", to be sent under the key
     * returned just above.
     */
    public static String getUserAgentValueString() {
        return ContextHelper.getApplicationContext().getPackageName() + " (Android " + Build.VERSION.RELEASE + "; "
            + Build.MODEL + ")";
    }
}
