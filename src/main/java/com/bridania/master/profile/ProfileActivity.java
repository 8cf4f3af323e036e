package com.bridania.master.profile;

import android.os.Bundle;

import com.bridania.master.base.BaseActivity;

/**
 * Host of a profile page (artist, event, stage) in the content frame; a detail screen, so without
 * the menu drawer.
 */
public class ProfileActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Switched off after super.onCreate, so the base setup cannot turn the drawer back on.
        setDrawerAllEnabled(false);
    }
}
