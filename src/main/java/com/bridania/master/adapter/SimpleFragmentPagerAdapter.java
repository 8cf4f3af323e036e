/*
 * Feeds a ViewPager from a list of fragment class and argument pairs. FragmentPagerAdapter asks
 * getItem for a page only when it has no fragment for that position yet, and getItem then builds
 * one through the activity's FragmentFactory.
 */
package com.bridania.master.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of fragments, each made from its class and arguments.
 */
public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {

    private final FragmentActivity mActivity;
    private final List<FragmentParams> mFragments;

    public SimpleFragmentPagerAdapter(FragmentActivity activity, List<FragmentParams> fragments) {
        // With this behaviour only the visible page is resumed and the others stay started, so a
        // page's onResume marks the page actually being shown.
        super(activity.getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mActivity = activity;
        mFragments = fragments;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        FragmentParams params = mFragments.get(position);
        // Going through the FragmentFactory honours a custom factory. The default factory needs a
        // public no-argument constructor.
        Fragment fragment = mActivity.getSupportFragmentManager().getFragmentFactory()
                .instantiate(mActivity.getClassLoader(), params.fragmentClass.getName());
        fragment.setArguments(params.arguments);
        return fragment;
    }

    public static class FragmentParams {

        final Class<? extends Fragment> fragmentClass;
        final Bundle arguments;

        public FragmentParams(Class<? extends Fragment> fragmentClass, Bundle arguments) {
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
        }
    }
}
