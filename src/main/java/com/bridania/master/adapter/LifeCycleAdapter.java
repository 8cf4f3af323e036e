package com.bridania.master.adapter;

import android.widget.BaseAdapter;

/**
 * A list adapter told when its screen pauses and resumes.
 */
public abstract class LifeCycleAdapter extends BaseAdapter {

    /**
     * Both hooks do nothing by default. Subclasses override the ones they need.
     */
    public void onPause() {
    }

    public void onResume() {
    }
}
