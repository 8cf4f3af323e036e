/*
 * Hosts BaseDiscoverFragment in content_frame.
 */
package com.bridania.master.discover;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * The Discover landing screen (launch mode Discover).
 */
public class DiscoverMultiActivityV3 extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment, and adding another would stack a second grid.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new BaseDiscoverFragment()).commit();
        }
    }
}
