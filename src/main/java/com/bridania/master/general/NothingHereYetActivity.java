package com.bridania.master.general;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Stands where a feature has no content: says so, under the title of the extra nothing_title, with
 * the menu off when nothing_disable_menu is set.
 */
public class NothingHereYetActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nothing_here_yet);
        String title = getIntent().getStringExtra("nothing_title");
        // Without the extra, the activity keeps its default title.
        if (title != null) {
            setTitle(title);
        }
        // This defaults to false, so the menu stays enabled unless the extra asks otherwise.
        if (getIntent().getBooleanExtra("nothing_disable_menu", false)) {
            setDrawerAllEnabled(false);
        }
    }
}
