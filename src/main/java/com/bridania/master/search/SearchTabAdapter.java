package com.bridania.master.search;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One tab per kind of hit, titled by the map's keys in their order.
 */
public class SearchTabAdapter extends FragmentPagerAdapter {
    private final List<String> mTitles = new ArrayList<>();
    private final List<SearchFragment> mFragments = new ArrayList<>();

    public SearchTabAdapter(FragmentManager manager) {
        // Only the shown page is resumed.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * Titles and fragments come from the same LinkedHashMap, so index i of each belongs to the
     * same tab. A second call appends a second set rather than replacing the first.
     */
    public void setFragmentMap(LinkedHashMap<String, SearchFragment> fragments) {
        mTitles.addAll(fragments.keySet());
        mFragments.addAll(fragments.values());
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    /**
     * A page is found again by its id: one id per kind, so that a later query's tabs do not get
     * the pages of an earlier query's tabs at the same positions.
     */
    @Override
    public long getItemId(int position) {
        // ARTIST gives 0, EVENT 1, POI 2. Any other type gives -1.
        return Arrays.asList("ARTIST", "EVENT", "POI").indexOf(mFragments.get(position).getArguments().getString("type"));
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
