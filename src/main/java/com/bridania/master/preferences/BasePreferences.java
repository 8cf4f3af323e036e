/*
 * Wraps one private SharedPreferences file and stores every value as text, parsing it back on read
 * with a caller-given default. Subclasses choose the file name and use the protected get and put
 * helpers; each write is a separate asynchronous apply().
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file. Values are kept as text, the form the app settings arrive in,
 * and read back with a default.
 */
public abstract class BasePreferences {

    protected final Context mContext;
    protected final SharedPreferences mPrefs;

    protected BasePreferences(Context context, String name) {
        mContext = context;
        mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void clear() {
        mPrefs.edit().clear().apply();
    }

    protected String getString(String key, String defaultValue) {
        // Reads through getAll() rather than getString, so a value stored under another type comes
        // back through toString() instead of throwing ClassCastException.
        Object value = mPrefs.getAll().get(key);
        return value == null ? defaultValue : value.toString();
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key, null);
        // Only "true" in any case, or "1", reads as true; other stored text such as "yes" gives
        // false, not the default.
        return value == null ? defaultValue : "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    protected long getLong(String key, long defaultValue) {
        try {
            String value = getString(key, null);
            // Parsing as a double accepts text like "12.7", and the cast truncates it to 12;
            // unparseable text gives the default.
            return value == null ? defaultValue : (long) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    protected int getInt(String key, int defaultValue) {
        // The narrowing cast keeps only the low 32 bits of values outside the int range.
        return (int) getLong(key, defaultValue);
    }

    protected void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    protected void putBoolean(String key, boolean value) {
        putString(key, String.valueOf(value));
    }

    protected void putLong(String key, long value) {
        putString(key, String.valueOf(value));
    }
}
