/*
 * Keeps one app's photo bingo values in its own file, with keys chosen by the callers. The public
 * bingo methods only expose the base class's protected string and boolean helpers, and the id lets
 * the factory check a cached instance.
 */
package com.bridania.master.preferences;

import android.content.Context;

/**
 * Kept per app id.
 */
public class PhotoBingoPreferences extends BasePreferences {

    private final int mAppId;

    PhotoBingoPreferences(Context context, int appId) {
        super(context, "photo_bingo_" + appId);
        mAppId = appId;
    }

    public int getAppId() {
        return mAppId;
    }

    public String getBingoString(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public void putBingoString(String key, String value) {
        putString(key, value);
    }

    public boolean getBingoBoolean(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public void putBingoBoolean(String key, boolean value) {
        putBoolean(key, value);
    }
}
