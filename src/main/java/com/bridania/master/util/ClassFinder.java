package com.bridania.master.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

/**
 * Finds the classes a build is configured with: by class name, or a screen by the simple name of
 * an activity in the manifest.
 */
public class ClassFinder {

    /**
     * Each name must equal the simple class name of a manifest activity, since matching is by
     * name.
     */
    public enum Findable {PoiExploreActivity, PartnersActivity, TourCoreLineupActivity, TourWebViewTabActivity}

    /**
     * The class of that name, null when there is none.
     */
    public static Class findClass(Context context, String className) {
        try {
            // The context is not used; the name is resolved by the class loader of ClassFinder.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The manifest's activity of the findable's name, null when the build has none.
     */
    public static Class findClass(Context context, Findable findable) {
        try {
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo activity : activities) {
                // The leading "." keeps a longer name with the same ending from matching; the
                // first match wins.
                if (activity.name.endsWith("." + findable.name())) {
                    return findClass(context, activity.name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // this package is always installed
        }
        return null;
    }
}
