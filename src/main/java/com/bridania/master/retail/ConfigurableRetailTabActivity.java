/*
 * Builds a tab pager of POI lists and chooses which tab shows first. onCreate filters out the
 * excluded category ids, passes the remaining categories to showCategoryTabs, and then sets the
 * starting position from the intent. CustomRetailActivity reuses showCategoryTabs with its own
 * category list and no favourites tab.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.model.POI;
import com.bridania.master.retail.poi.POIFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The food, drink and retail tabs: one POI list per map pin category (but those the build
 * excludes, poi_excluded_categories), in their sort order, then the favourites. The extra
 * tab_position, or the category id of EXTRA_SELECTED_TAB, picks the tab shown first.
 */
public class ConfigurableRetailTabActivity extends BaseActivity {
    /**
     * Carries a category id as a string, not a tab position. onCreate compares it with the string
     * form of each category's id.
     */
    public static final String EXTRA_SELECTED_TAB = "selected_tab";

    public static Intent createStandardIntent(Context context) {
        return new Intent(context, ConfigurableRetailTabActivity.class);
    }

    public static Intent createSelectTabIntent(Context context, int position) {
        // The position counts tabs after excluded categories are removed, so 2 means the third
        // category shown. If EXTRA_SELECTED_TAB matches a category, it overrides this value.
        return createStandardIntent(context).putExtra("tab_position", position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Long> excluded = POI.getAllExcludedPOICategoryIds(this);
        List<MapPinCategories> categories = new ArrayList<>();
        for (MapPinCategories category : MapPinCategories.LOADER.loadCategories()) {
            if (!excluded.contains(category.getId())) {
                categories.add(category);
            }
        }
        ViewPager pager = showCategoryTabs(this, categories, true);
        // Without either extra the first tab is shown.
        int position = getIntent().getIntExtra("tab_position", 0);
        // The loop does not stop at a match, so when ids repeat the last matching index wins.
        // getStringExtra returns null when the extra is absent, and equals(null) is false, so no
        // category matches then.
        for (int i = 0; i < categories.size(); i++) {
            if (String.valueOf(categories.get(i).getId()).equals(getIntent().getStringExtra(EXTRA_SELECTED_TAB))) {
                position = i;
            }
        }
        // ViewPager clamps an out-of-range position to the first or last tab.
        pager.setCurrentItem(position);
    }

    /**
     * Shows the categories' POI lists as the activity's tabs, and the favourites after them when
     * asked.
     */
    static ViewPager showCategoryTabs(BaseActivity activity, final List<MapPinCategories> categories, final boolean withFavorites) {
        // Replaces the caller's content view, so the layout must contain view_pager and
        // tab_layout.
        activity.setContentView(R.layout.tab_pager_layout);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The POI lists start their sponsor rotation when shown (setUserVisibleHint)
        pager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            // With 3 categories, positions 0 to 2 are category lists and position 3 is favourites.
            // Position 3 only exists when getCount includes the favourites tab.
            @Override
            public Fragment getItem(int position) {
                if (position == categories.size()) {
                    return new POIFavoritesFragment();
                }
                // The category id travels in the arguments, so fragments the pager re-creates
                // after a configuration change still know their category.
                Fragment fragment = new POIFragment();
                Bundle args = new Bundle();
                args.putInt(POIFragment.PIN_CATEGORY_ID_TAG, (int) categories.get(position).getId());
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                // 3 categories give a count of 4 with favourites and 3 without.
                return categories.size() + (withFavorites ? 1 : 0);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Uses the same position test as getItem, so the favourites title lines up with
                // the favourites fragment.
                return position == categories.size() ? activity.getString(R.string.poi_favorites_tab)
                        : categories.get(position).getName();
            }
        });
        ((TabLayout) activity.findViewById(R.id.tab_layout)).setupWithViewPager(pager);
        // Returned so the caller can set the starting tab after the adapter is attached.
        return pager;
    }
}
