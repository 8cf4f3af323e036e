package co.lokalise.android.sdk;

import android.content.Context;

/**
 * Stand-in for the Lokalise Android SDK (remote translations). Lokalise's server cannot be had:
 * there are never translations newer than the app's own strings, so updating finds nothing.
 */
public final class LokaliseSDK {

    public static void init(String sdkToken, String projectId, Context context) {
    }

    public static void setPreRelease(boolean preRelease) {
    }

    /**
     * Does nothing here, while Lokalise's SDK fetches newer translations.
     */
    public static void updateTranslations() {
    }
}
