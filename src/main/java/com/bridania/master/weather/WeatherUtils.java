package com.bridania.master.weather;

import android.app.Activity;
import android.graphics.drawable.Drawable;

/**
 * Weather icons and temperature units.
 */
public class WeatherUtils {

    private WeatherUtils() {
    }

    /**
     * The drawable weather_&lt;icon&gt; for a forecast's icon name (e.g. "rain"), null when there is none.
     */
    public static Drawable getConditionsIcon(String icon, Activity activity) {
        // getIdentifier gives 0 when no such drawable exists, so an unknown icon name returns
        // null. A null name is looked up as "weather_null".
        int id = activity.getResources().getIdentifier("weather_" + icon, "drawable", activity.getPackageName());
        return id == 0 ? null : activity.getResources().getDrawable(id, activity.getTheme());
    }

    public static int fahrenheightToCelsius(int fahrenheit) {
        // Float division, then rounding: 50 gives 10, 33 gives 0.56, shown as 1, and -40 stays
        // -40.
        return Math.round((fahrenheit - 32) * 5 / 9f);
    }
}
