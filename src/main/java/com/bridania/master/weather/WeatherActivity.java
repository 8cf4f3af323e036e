/*
 * A screen that puts a WeatherFragment into the base activity's content frame.
 */
package com.bridania.master.weather;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * The weather forecast: hosts a {@link WeatherFragment}.
 */
public class WeatherActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. After a recreation the fragment manager
        // restores the earlier one, and adding again would stack a second fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new WeatherFragment()).commit();
        }
    }
}
