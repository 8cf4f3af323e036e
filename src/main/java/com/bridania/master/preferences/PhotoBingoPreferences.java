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
}
