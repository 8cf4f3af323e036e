/*
 * Opens the user's schedule: createIntent builds the intent that starts it, and onCreate places a
 * MyScheduleFragment in the content frame.
 */
package com.bridania.master.lineup.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * The user's scheduled events (MyScheduleFragment).
 */
public class MyScheduleActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, MyScheduleActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped after a restore, when the fragment manager already brings the fragment back.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new MyScheduleFragment()).commit();
        }
    }
}
