package com.bridania.master.preferences;

import android.content.Context;

/**
 * Kept per app id.
 */
public class SocialPreferences extends BasePreferences {

    private final int mAppId;

    SocialPreferences(Context context, int appId) {
        super(context, "social_" + appId);
        mAppId = appId;
    }

    public int getAppId() {
        return mAppId;
    }
}
