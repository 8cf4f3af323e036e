/*
 * A four-tab lineup screen whose filtered tabs share the event type ids from the intent. Fragments
 * are built in onCreate and served by a pager adapter, with titles from TAB_TITLES in the same
 * order. The static sShown reference, set in onResume, lets goToLineupTab switch tabs on the most
 * recently resumed instance from any caller. The lineup_tab extra picks the starting tab for a new
 * instance.
 */
package com.bridania.master.lineup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.lineup.whenwhere.WhenFragment;
import com.bridania.master.lineup.whenwhere.WhereFragment;
import com.bridania.master.preferences.AppPreferences;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;

/**
 * The lineup in tabs: the artists, the schedule by time, the stages and my schedule, filtered by
 * the event type ids of the extra event_type_filter_ids; hide_filter_spinner hides the artists'
 * event type spinner.
 */
public class LineupTabActivity extends BaseActivity {

    /**
     * The order must match the tabs array built in onCreate; position relies on My Schedule being
     * last.
     */
    private static final int[] TAB_TITLES = {R.string.lineup_tab_artists, R.string.lineup_tab_schedule,
            R.string.lineup_tab_stages, R.string.my_schedule_title};

    /**
     * Weak, so the static field does not keep a finished activity alive; get returns null once the
     * activity is collected.
     */
    private static WeakReference<LineupTabActivity> sShown = new WeakReference<>(null);

    private ViewPager mPager;

    public static Intent createIntent(Context context, long[] eventTypeIds, String title) {
        // Builds on the title-only intent and adds the filter ids.
        return createIntent(context, title).putExtra("event_type_filter_ids", eventTypeIds);
    }

    public static Intent createIntent(Context context, String title) {
        return new Intent(context, LineupTabActivity.class).putExtra("title", title);
    }

    public static Intent createIntentForTab(Context context, AppPreferences.LineupTab tab) {
        // Carries no title and no filter ids, so getFilterIds returns null for this screen.
        return new Intent(context, LineupTabActivity.class).putExtra("lineup_tab", tab);
    }

    /**
     * Switches the lineup screen on show to the tab.
     */
    public static void goToLineupTab(AppPreferences.LineupTab tab) {
        LineupTabActivity shown = sShown.get();
        if (shown != null) {
            // Acts on the last resumed instance, which may be paused behind another screen. get
            // returns null only when no instance has resumed or the last one has been collected.
            shown.mPager.setCurrentItem(position(tab));
        }
    }

    private static int position(AppPreferences.LineupTab tab) {
        // Only MY_SCHEDULE maps to a tab of its own, index 3 of 4; any other LineupTab value opens
        // the artists tab at index 0.
        return tab == AppPreferences.LineupTab.MY_SCHEDULE ? TAB_TITLES.length - 1 : 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null title extra keeps the title the activity already has.
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        setContentView(R.layout.lineup_tab_activity);

        long[] eventTypeIds = getFilterIds();
        Bundle filter = new Bundle();
        // The stages tab receives the ids through a Bundle under the same key the intent uses,
        // while the other filtered tabs take them through newInstance.
        filter.putLongArray("event_type_filter_ids", eventTypeIds);
        final WhereFragment stages = new WhereFragment();
        stages.setArguments(filter);
        // Built fresh on every onCreate. After recreation, FragmentPagerAdapter reuses the
        // fragments the manager restored for positions it already has, and these new instances go
        // unused there.
        final Fragment[] tabs = {LineupFragment.newInstance(getIntent().getBooleanExtra("hide_filter_spinner", false), eventTypeIds),
                WhenFragment.newInstance(eventTypeIds), stages, new MyScheduleFragment()};

        mPager = findViewById(R.id.lineup_pager);
        // The one-argument constructor resumes every loaded tab, not just the visible one, and
        // signals visibility through setUserVisibleHint.
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TAB_TITLES[position]);
            }
        });
        ((TabLayout) findViewById(R.id.lineup_tabs)).setupWithViewPager(mPager);
        // Applied after the adapter is set, because setCurrentItem has no pages to move to before
        // that.
        AppPreferences.LineupTab tab = (AppPreferences.LineupTab) getIntent().getSerializableExtra("lineup_tab");
        if (tab != null) {
            mPager.setCurrentItem(position(tab));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so goToLineupTab acts on the lineup screen most recently
        // brought to the front.
        sShown = new WeakReference<>(this);
    }

    public long[] getFilterIds() {
        // Null when the intent came from createIntentForTab or from the title-only createIntent.
        return getIntent().getLongArrayExtra("event_type_filter_ids");
    }
}
