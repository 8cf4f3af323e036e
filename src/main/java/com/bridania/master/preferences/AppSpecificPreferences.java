/*
 * Keeps one app's values in its own preference file named after that app id, and remembers the id
 * so the factory can tell whether a cached instance still matches.
 */
package com.bridania.master.preferences;

import android.content.Context;

/**
 * Kept per app id.
 */
public class AppSpecificPreferences extends BasePreferences {

    private final int mAppId;

    AppSpecificPreferences(Context context, int appId) {
        super(context, "app_specific_" + appId);
        mAppId = appId;
    }

    public int getAppId() {
        return mAppId;
    }
}
