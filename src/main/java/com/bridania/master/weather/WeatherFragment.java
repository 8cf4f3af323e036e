/*
 * Shows a weather screen from the list returned by ModelQueries.getWeathers(). The first entry
 * fills the current-day panel with location, day, date, condition icon and text, rain chance and
 * temperatures, and every later entry goes to a WeatherAdapter on the list view. Temperatures are
 * read as Fahrenheit and cut to whole numbers. When the global preferences ask for Celsius, they
 * are converted through WeatherUtils before display. Each resume logs a screen view for this
 * class.
 */
package com.bridania.master.weather;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Weathers;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class WeatherFragment extends BaseFragment{
	
	private final static String TAG = "WeatherFragment";
	List<Weathers> weathers;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.weather_fragment_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		weathers = ModelQueries.getWeathers();
		
		// Splits the list by position: the first entry becomes the current day and the rest keep
		// their order for the adapter. With five entries, entry 0 fills the panel and the adapter
		// gets four. An empty list leaves currentWeather null and the adapter empty.
		ArrayList<Weathers> laterWeathers = new ArrayList<>();
		Weathers currentWeather = null;
		for (Weathers currentWeatherInWeathersList : weathers) {
			if(currentWeather == null){
				currentWeather = currentWeatherInWeathersList;
			}else{
				laterWeathers.add(currentWeatherInWeathersList);
			}
		}
		
		TextView locationTxt = getView().findViewById(R.id.weather_current_day_location_txt);
		TextView dayTxt = getView().findViewById(R.id.weather_current_day_day_txt);
		TextView dateTxt = getView().findViewById(R.id.weather_current_day_date_txt);
		TextView temperatureTxt = getView().findViewById(R.id.weather_current_day_temperature_txt);
		ImageView conditionImg = getView().findViewById(R.id.weather_current_day_condition_img);
		TextView conditionTxt = getView().findViewById(R.id.weather_current_day_condition_txt);
		TextView rainChance = getView().findViewById(R.id.weather_current_day_rain_chance_txt);
		TextView tempHigh = getView().findViewById(R.id.weather_current_day_temp_high_txt);
		TextView tempLow = getView().findViewById(R.id.weather_current_day_temp_low_txt);
		TextView temperatureFar = getView().findViewById(R.id.weather_current_day_temperature_far);
		
		// Skipped for an empty list, so the panel keeps whatever the layout shows by default.
		if(currentWeather != null) {
			Long epoch = currentWeather.getEpoch();
			
			dayTxt.setText(Utils.getDayOfWeekWeather(epoch,getActivity()).toUpperCase());
			dateTxt.setText(Utils.getReviewDateWeather(epoch, getActivity()));
			conditionImg.setImageDrawable(WeatherUtils.getConditionsIcon(currentWeather.getIcon(), getActivity()));
			conditionTxt.setText(currentWeather.getConditions());
			rainChance.setText(currentWeather.getPop());
			
			// The int casts truncate, so a current temperature of 72.9 shows as 72. Any Celsius
			// conversion below starts from these truncated Fahrenheit values.
			int currentTemperature =  (int) currentWeather.getCurrentTemp().doubleValue();
			int highTemperature = (int) currentWeather.getHighFahrenheit();
			int lowTemperature = (int) currentWeather.getLowFahrenheit();
			
			// Only the unit label is switched here. In Fahrenheit mode the label keeps the
			// layout's own text.
			if(PreferencesFactory.getGlobalPreferences().isWeatherCelsius()){
				temperatureFar.setText("C");
				currentTemperature = WeatherUtils.fahrenheightToCelsius(currentTemperature);
				highTemperature = WeatherUtils.fahrenheightToCelsius(highTemperature);
				lowTemperature = WeatherUtils.fahrenheightToCelsius(lowTemperature);
			}
			
			locationTxt.setText(currentWeather.getCity());

			String tempString;
			if(PreferencesFactory.getGlobalPreferences().isWeatherCelsius()) {
				// The small raised "o" serves as a degree mark ahead of the unit letter, and
				// Html.fromHtml turns the tags into styled text. A high of 75 in Fahrenheit
				// becomes "75" followed by a superscript o and "F".
				tempString = "<sup><small>o</small></sup>C";
			} else {
				tempString = "<sup><small>o</small></sup>F";
			}
			
			// The current temperature is a bare number; its unit comes from the separate
			// temperatureFar label.
			temperatureTxt.setText(String.valueOf(currentTemperature));
			
			tempHigh.setText(Html.fromHtml(highTemperature+tempString));
			tempLow.setText(Html.fromHtml(lowTemperature+tempString));
		}
		
		
		WeatherAdapter adapter = new WeatherAdapter(getActivity(), laterWeathers);
		ListView list = getView().findViewById(R.id.weather_list);
		list.setAdapter(adapter);
	}



	@Override
	public void onResume() {
		super.onResume();
		AnalyticsManagerVersion4.trackScreenView(this.getActivity(), getClass());
	}
	
}
