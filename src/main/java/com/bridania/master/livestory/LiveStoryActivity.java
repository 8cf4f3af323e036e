/*
 * Opens Live Story by placing LiveStorySetupFragment in the content frame on first creation.
 */
package com.bridania.master.livestory;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Live Story: its intro with the Facebook connect (LiveStorySetupFragment).
 */
public class LiveStoryActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore the fragment manager has already brought the fragment back.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, LiveStorySetupFragment.newInstance())
                    .commit();
        }
    }
}
