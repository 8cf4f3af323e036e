package com.bridania.master.lineup.schedule;

import android.content.Context;
import android.content.Intent;

import com.bridania.master.base.BaseActivity;

/**
 * The user's scheduled events (its title so far).
 */
public class MyScheduleActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, MyScheduleActivity.class);
    }
}
