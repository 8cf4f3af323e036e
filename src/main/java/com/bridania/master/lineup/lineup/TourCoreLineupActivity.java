/*
 * Hosts TourLineupFragment, created with newInstance(false, null), in the content frame.
 */
package com.bridania.master.lineup.lineup;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * The tour lineup (TourLineupFragment); found by ClassFinder as TourCoreLineupActivity.
 */
public class TourCoreLineupActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first creation adds the fragment; after a configuration change the fragment
        // manager restores the one already there.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, TourLineupFragment.newInstance(false, null))
                    .commit();
        }
    }
}
