/*
 * Hosts LineupFragment in the content frame, with the spinner shown and no event type filter.
 */
package com.bridania.master.lineup.lineup;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * The artists list (LineupFragment), with its event type spinner.
 */
public class LineupActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so it is added only
        // on the first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, LineupFragment.newInstance(false, null))
                    .commit();
        }
    }
}
