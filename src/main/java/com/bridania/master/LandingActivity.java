package com.bridania.master;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.base.BaseActivity;

/**
 * The landing screen: one entry per feature, each wired to its BaseActivity.onClickXxx handler.
 */
public class LandingActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, LandingActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MenuFragment uses this layout too. Its android:onClick handlers resolve against this
        // activity, which is a BaseActivity.
        setContentView(R.layout.feature_entries);
    }
}
