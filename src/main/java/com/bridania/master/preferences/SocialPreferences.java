/*
 * Keeps one app's social state, namely Facebook login and whether location and schedule are
 * shared, as text flags in "social_<id>" that read false until set. Twitter and Facebook app ids
 * are not stored here but read from the same app's AppPreferences through the factory.
 */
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

    public boolean isFacebookLoggedIn() {
        return getBoolean("FacebookLoggedIn", false);
    }

    public void setFacebookLoggedIn(boolean loggedIn) {
        putBoolean("FacebookLoggedIn", loggedIn);
    }

    public boolean isSharingLocation() {
        return getBoolean("SharingLocation", false);
    }

    public void setSharingLocation(boolean sharing) {
        putBoolean("SharingLocation", sharing);
    }

    public boolean isSharingSchedule() {
        return getBoolean("SharingSchedule", false);
    }

    public void setSharingSchedule(boolean sharing) {
        putBoolean("SharingSchedule", sharing);
    }

    /**
     * The festival's Twitter hashtag, one of the app's settings.
     */
    public String getTwitterHashName() {
        // Uses mAppId rather than the active id, so the value stays tied to this object's app
        // after the active app changes.
        return PreferencesFactory.getAppPreferences(mAppId).getTwitterHashName();
    }

    public String getFacebookAppId() {
        return PreferencesFactory.getAppPreferences(mAppId).getFacebookAppId();
    }
}
