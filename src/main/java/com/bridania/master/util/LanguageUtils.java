package com.bridania.master.util;

import java.util.Locale;

/**
 * The language the app asks its servers for.
 */
public class LanguageUtils {

    /**
     * The device's language code, such as "en".
     */
    public static String getBestMatchLanguage() {
        // Language only, without region, e.g. English in Britain still gives "en".
        return Locale.getDefault().getLanguage();
    }
}
