package com.bridania.master.developer;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * The developers' screen, opened from a hidden gesture in Settings.
 */
public class DeveloperViewActivity extends BaseActivity {

    /**
     * Only adds the title to what BaseActivity sets up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.developer_title);
    }
}
