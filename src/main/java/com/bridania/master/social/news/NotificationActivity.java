/*
 * Hosts a NewsFragment in notification mode. It adds the fragment only on a fresh start, because
 * after a recreation the fragment manager restores the one already added.
 */
package com.bridania.master.social.news;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * The notifications list on its own.
 */
public class NotificationActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, NewsFragment.newInstance(true)).commit();
        }
    }
}
