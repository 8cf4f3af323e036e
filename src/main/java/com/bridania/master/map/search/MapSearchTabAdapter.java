/*
 * Feeds a ViewPager the search tabs. setFragmentMap replaces the titles and the fragments together
 * and notifies the pager, and position i pairs the i-th key of the map with its i-th value.
 */
package com.bridania.master.map.search;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The tabs of the map search, one per category, titled by its name.
 */
public class MapSearchTabAdapter extends FragmentStatePagerAdapter {

    private final List<String> mTitles = new ArrayList<>();
    private final List<MapSearchResultsFragment> mFragments = new ArrayList<>();

    public MapSearchTabAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setFragmentMap(Map<String, MapSearchResultsFragment> fragmentMap) {
        mTitles.clear();
        mFragments.clear();
        // Titles and fragments line up because keySet and values walk the same map in the same
        // order. The tabs therefore follow the map's iteration order, so an ordered map keeps the
        // categories in their sort order.
        mTitles.addAll(fragmentMap.keySet());
        mFragments.addAll(fragmentMap.values());
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
