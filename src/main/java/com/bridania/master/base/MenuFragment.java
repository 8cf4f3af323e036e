package com.bridania.master.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bridania.master.R;

/**
 * The slide-in menu (named by launch_fest_layout_menu): the landing screen's entries, whose
 * android:onClick handlers are the host BaseActivity's.
 */
public class MenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // android:onClick handlers in this layout resolve against the host activity, so that
        // activity must define them.
        return inflater.inflate(R.layout.feature_entries, container, false);
    }
}
