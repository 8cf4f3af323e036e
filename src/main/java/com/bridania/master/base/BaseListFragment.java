package com.bridania.master.base;

import androidx.fragment.app.ListFragment;

/**
 * Base of the app's list fragments; the layout a subclass inflates holds the list as
 * android:id/list.
 */
public class BaseListFragment extends ListFragment {

    /**
     * Whether a host tracks this fragment's screen view for it.
     */
    public boolean isAutomaticTrackingEnabled() {
        // True by default, as in BaseFragment.
        return true;
    }
}
