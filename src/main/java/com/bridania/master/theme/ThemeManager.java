/*
 * Reads the navigation bar text colour from the app resources, which is used to tint action bar
 * titles.
 */
package com.bridania.master.theme;

import android.content.Context;

import com.bridania.master.R;

/**
 * The app's theme colours.
 */
public class ThemeManager {

    public static int getActionBarTextColor(Context context) {
        return context.getResources().getColor(R.color.nav_bar_text_color);
    }
}
