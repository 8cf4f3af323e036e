/*
 * Preference file for one app id. It adds no values of its own and keeps the id only so the
 * factory can reuse or replace the cached instance.
 */
package com.bridania.master.preferences;

import android.content.Context;

/**
 * Kept per app id.
 */
public class PoiExplorePreferences extends BasePreferences {

    private final int mAppId;

    PoiExplorePreferences(Context context, int appId) {
        super(context, "poi_explore_" + appId);
        mAppId = appId;
    }

    public int getAppId() {
        return mAppId;
    }
}
