package com.bridania.master.weather;

import com.bridania.master.base.BaseActivity;

/**
 * The weather forecast (its title so far).
 */
public class WeatherActivity extends BaseActivity {
}
