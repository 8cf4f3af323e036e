package com.bridania.master.base;

import androidx.viewpager.widget.PagerAdapter;

/**
 * A screen whose content is a pager of pages.
 */
public abstract class PagerActivity extends BaseActivity {

    /**
     * Each subclass puts the adapter on its own pager view.
     */
    public abstract void setPagerAdapter(PagerAdapter adapter);
}
