package com.bridania.master.retail;

import android.content.Context;
import android.content.Intent;

import com.bridania.master.base.BaseActivity;

/**
 * The food, drink and retail tabs, one per POI category (its title so far).
 */
public class ConfigurableRetailTabActivity extends BaseActivity {
    public static final String EXTRA_SELECTED_TAB = "selected_tab";

    public static Intent createStandardIntent(Context context) {
        return new Intent(context, ConfigurableRetailTabActivity.class);
    }

    public static Intent createSelectTabIntent(Context context, int position) {
        return createStandardIntent(context).putExtra("tab_position", position);
    }
}
