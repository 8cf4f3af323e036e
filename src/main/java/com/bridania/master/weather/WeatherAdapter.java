/*
 * Fills a weather_list_item row for each Weathers item. The unit preference is read on every bind,
 * so a change shows up as rows are drawn again. Temperatures come in Fahrenheit and are converted
 * only when Celsius is chosen.
 */
package com.bridania.master.weather;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.model.Weathers;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.ArrayList;

/**
 * The coming days of the forecast: day, date, condition and the high and low in the chosen unit.
 */
public class WeatherAdapter extends ArrayAdapter<Weathers> {

    private final Activity mActivity;

    public WeatherAdapter(Activity activity, ArrayList<Weathers> weathers) {
        super(activity, 0, weathers);
        mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is passed in; a new row is inflated only when there is
        // none.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.weather_list_item, parent, false);
        }
        Weathers weather = getItem(position);
        boolean celsius = PreferencesFactory.getGlobalPreferences().isWeatherCelsius();
        // The casts cut off the fraction before any conversion. For example, 71.9 °F becomes 71,
        // then (71 − 32) × 5 / 9 = 21.67, which rounds to 22 °C.
        int high = (int) weather.getHighFahrenheit();
        int low = (int) weather.getLowFahrenheit();
        if (celsius) {
            high = WeatherUtils.fahrenheightToCelsius(high);
            low = WeatherUtils.fahrenheightToCelsius(low);
        }
        // The degree sign and the unit letter are added right after the number, e.g. "22°C".
        String unit = celsius ? "\u00B0C" : "\u00B0F";

        ((TextView) convertView.findViewById(R.id.weather_day_txt)).setText(Utils.getDayOfWeekWeather(weather.getEpoch(), mActivity));
        ((TextView) convertView.findViewById(R.id.weather_date_txt)).setText(Utils.getReviewDateWeather(weather.getEpoch(), mActivity));
        ((ImageView) convertView.findViewById(R.id.weather_condition_img)).setImageDrawable(WeatherUtils.getConditionsIcon(weather.getIcon(), mActivity));
        ((TextView) convertView.findViewById(R.id.weather_condition_txt)).setText(weather.getConditions());
        ((TextView) convertView.findViewById(R.id.weather_temp_high_txt)).setText(high + unit);
        ((TextView) convertView.findViewById(R.id.weather_temp_low_txt)).setText(low + unit);
        return convertView;
    }
}
