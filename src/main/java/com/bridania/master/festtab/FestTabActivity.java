package com.bridania.master.festtab;

import com.bridania.master.base.BaseActivity;

/**
 * The tab screen described by the file of the extra file_name (its title so far).
 */
public class FestTabActivity extends BaseActivity {

    public String getFileName() {
        return getIntent().getStringExtra("file_name");
    }
}
