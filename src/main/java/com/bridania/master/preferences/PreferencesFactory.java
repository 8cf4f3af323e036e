/*
 * Holds process-wide single instances of the preference sets. init() must run first: it builds the
 * global, user, push and event sets and drops any cached per-app sets. Each getActive method
 * compares its cached instance's app id with the active id read from GlobalPreferences and builds
 * a new instance when they differ, so a change of the active app switches files on the next call.
 */
package com.bridania.master.preferences;

import android.content.Context;

/**
 * Hands out the preference sets: the global ones and those of the active app.
 */
public class PreferencesFactory {

    private static Context sContext;
    private static GlobalPreferences sGlobalPreferences;
    private static FestUserPreferences sFestUserPreferences;
    private static GCMPreferences sGCMPreferences;
    private static EventPreferences sEventPreferences;
    private static AppPreferences sAppPreferences;
    private static SocialPreferences sSocialPreferences;
    private static AppSpecificPreferences sAppSpecificPreferences;
    private static PhotoBingoPreferences sPhotoBingoPreferences;
    private static PoiExplorePreferences sPoiExplorePreferences;

    public static synchronized void init(Context context) {
        // The application context is used so that the long-lived cached objects hold no Activity.
        sContext = context.getApplicationContext();
        sGlobalPreferences = new GlobalPreferences(sContext);
        sFestUserPreferences = new FestUserPreferences(sContext);
        sGCMPreferences = new GCMPreferences(sContext);
        sEventPreferences = new EventPreferences(sContext);
        // Cleared so that a repeat init() cannot hand out per-app sets built on the previous
        // context.
        sAppPreferences = null;
        sSocialPreferences = null;
        sAppSpecificPreferences = null;
        sPhotoBingoPreferences = null;
        sPoiExplorePreferences = null;
    }

    public static GlobalPreferences getGlobalPreferences() {
        // These getters are not synchronized and return null before init().
        return sGlobalPreferences;
    }

    public static FestUserPreferences getFestUserPreferences() {
        return sFestUserPreferences;
    }

    public static GCMPreferences getGCMPreferences() {
        return sGCMPreferences;
    }

    public static EventPreferences getEventPreferences() {
        return sEventPreferences;
    }

    private static int activeAppId() {
        // Throws NullPointerException before init(), because sGlobalPreferences is still null.
        return sGlobalPreferences.getActiveAppId();
    }

    public static synchronized AppPreferences getActiveAppPreferences() {
        // For example, with a set cached for app 7 and an active id of 9, a new set for 9 replaces
        // it; with no app active, the set is built for NO_APP_ID.
        if (sAppPreferences == null || sAppPreferences.getAppId() != activeAppId()) {
            sAppPreferences = new AppPreferences(sContext, activeAppId());
        }
        return sAppPreferences;
    }

    public static synchronized AppPreferences getAppPreferences(int appId) {
        // A non-active id gets a fresh, uncached object on each call, while the active id shares
        // the cached one.
        return appId == activeAppId() ? getActiveAppPreferences() : new AppPreferences(sContext, appId);
    }

    public static synchronized SocialPreferences getActiveSocialPreferences() {
        if (sSocialPreferences == null || sSocialPreferences.getAppId() != activeAppId()) {
            sSocialPreferences = new SocialPreferences(sContext, activeAppId());
        }
        return sSocialPreferences;
    }

    public static synchronized AppSpecificPreferences getActiveAppSpecificPreferences() {
        if (sAppSpecificPreferences == null || sAppSpecificPreferences.getAppId() != activeAppId()) {
            sAppSpecificPreferences = new AppSpecificPreferences(sContext, activeAppId());
        }
        return sAppSpecificPreferences;
    }

    public static synchronized PhotoBingoPreferences getActivePhotoBingoPreferences() {
        if (sPhotoBingoPreferences == null || sPhotoBingoPreferences.getAppId() != activeAppId()) {
            sPhotoBingoPreferences = new PhotoBingoPreferences(sContext, activeAppId());
        }
        return sPhotoBingoPreferences;
    }

    public static synchronized PoiExplorePreferences getActivePoiExplorePreferences() {
        if (sPoiExplorePreferences == null || sPoiExplorePreferences.getAppId() != activeAppId()) {
            sPoiExplorePreferences = new PoiExplorePreferences(sContext, activeAppId());
        }
        return sPoiExplorePreferences;
    }
}
