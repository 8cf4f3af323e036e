/*
 * Sets up a two-page ViewPager with tabs: page 0 is the news list and page 1 the notifications
 * list. Both pages are NewsFragment instances that differ only in their flag. An intent from
 * createIntentForTab can open the activity on the notifications page.
 */
package com.bridania.master.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.social.news.NewsFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * The news tab and the notifications tab; the extra social_tab picks the one shown first.
 */
public class NewsAndSocialTabActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, NewsAndSocialTabActivity.class);
    }

    public static Intent createIntentForTab(Context context, AppPreferences.SocialTab tab) {
        // The enum goes in as a Serializable extra and is read back in onCreate.
        return createIntent(context).putExtra("social_tab", tab);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_pager_layout);

        ViewPager viewPager = findViewById(R.id.view_pager);
        // Only the shown tab is resumed, so the notifications are marked read when that tab shows.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // The pager calls this only when it has no fragment for the position yet, so each
                // page is built once per fragment manager.
                return NewsFragment.newInstance(position == 1);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 1 ? R.string.notifications_title : R.string.news_title);
            }
        });
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        // Enum constants keep their identity through serialization, so == works here. With the
        // extra missing, or naming another tab, the pager stays on the news page.
        if (getIntent().getSerializableExtra("social_tab") == AppPreferences.SocialTab.NOTIFICATIONS) {
            viewPager.setCurrentItem(1);
        }
    }
}
