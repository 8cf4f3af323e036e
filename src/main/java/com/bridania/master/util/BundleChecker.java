/*
 * Gives two typed reads of a bundle: one falls back to a default and the other throws.
 */
package com.bridania.master.util;

import android.os.Bundle;

/**
 * Typed reads of intent extras and fragment arguments.
 */
public class BundleChecker {

    @SuppressWarnings("unchecked")
    public static <T> T getExtra(String key, T defaultValue, Bundle bundle) {
        // A key that is present but holds null returns null, not the default. A value of the wrong
        // type only fails with ClassCastException where the caller uses the result.
        return bundle != null && bundle.containsKey(key) ? (T) bundle.get(key) : defaultValue;
    }

    public static <T> T getExtraOrThrow(String key, Class<T> type, Bundle bundle) {
        // Unlike getExtra, this treats an absent key and a null value alike, and type.cast throws
        // on a mismatch.
        if (bundle == null || bundle.get(key) == null) {
            throw new IllegalArgumentException("Missing extra " + key);
        }
        return type.cast(bundle.get(key));
    }
}
