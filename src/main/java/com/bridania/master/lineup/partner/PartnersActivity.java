/*
 * Hosts the partners list in the content frame of the base activity.
 */
package com.bridania.master.lineup.partner;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * The festival's partners (PartnersFragment); found by ClassFinder as PartnersActivity.
 */
public class PartnersActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after a restore the fragment manager brings back the fragment it
        // had, and replacing again would build a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, PartnersFragment.newInstance()).commit();
        }
    }
}
