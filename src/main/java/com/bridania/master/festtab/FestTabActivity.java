/*
 * Builds a tabbed screen from a JSON asset. onCreate reads tabs/<file_name>, takes the activity
 * title from its Title and turns each entry of its Tabs array into a fragment through createTab.
 * Each title and its fragment are added to two parallel lists together, so the lists stay
 * index-aligned. A pager adapter serves those lists, and the TabLayout takes its tabs from the
 * pager. A missing or malformed file is only logged, keeping whatever tabs were read before the
 * failure.
 */
package com.bridania.master.festtab;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.form.FormFragment;
import com.bridania.master.general.StaticImageFragment;
import com.bridania.master.web.WebFragment;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Tabs described by the file assets/tabs/&lt;file_name&gt;: a title and tabs, each a form, a static
 * image or a web page.
 */
public class FestTabActivity extends BaseActivity {

    private static final String TAG = "FestTabActivity";

    /**
     * Parallel lists: position i of mTitles names the fragment at position i of mTabs. Both are
     * filled only in onCreate, before the adapter is set.
     */
    private final List<String> mTitles = new ArrayList<>();
    private final List<Fragment> mTabs = new ArrayList<>();

    public String getFileName() {
        return getIntent().getStringExtra("file_name");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fest_tab_activity);
        // try-with-resources closes the asset stream even when parsing fails. A null file_name
        // extra gives the path tabs/null, which fails to open and is logged like any missing file.
        try (InputStream in = getAssets().open("tabs/" + getFileName())) {
            JSONObject file = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            setTitle(file.optString("Title"));
            // getJSONArray throws when Tabs is missing, so such a file gives a screen with no
            // tabs. optString for Title tolerates the key being absent.
            JSONArray tabs = file.getJSONArray("Tabs");
            for (int i = 0; i < tabs.length(); i++) {
                Fragment fragment = createTab(tabs.getJSONObject(i));
                // Unknown types come back null and are skipped without adding a title, which keeps
                // both lists the same length. For example, types form, map and web give two tabs,
                // at positions 0 and 1.
                if (fragment != null) {
                    mTitles.add(tabs.getJSONObject(i).optString("Title"));
                    mTabs.add(fragment);
                }
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "could not read the tabs of " + getFileName(), e);
        }

        ViewPager pager = findViewById(R.id.fest_tab_pager);
        // With this behaviour only the visible tab reaches the resumed state; the other tabs stop
        // at started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Returns the same instance every time; the adapter calls getItem only when the
                // fragment manager holds no fragment for that position yet.
                return mTabs.get(position);
            }

            @Override
            public int getCount() {
                return mTabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles.get(position);
            }
        });
        ((TabLayout) findViewById(R.id.fest_tabs)).setupWithViewPager(pager);
    }

    /**
     * Null for a type this screen does not know.
     */
    private static Fragment createTab(JSONObject tab) {
        // A missing Type reads through optString and falls to the default case.
        switch (tab.optString("Type")) {
            case "form":
                // Without FileName the form falls back to FormFragment.DEFAULT_FILE_NAME.
                return FormFragment.newInstance(tab.optString("FileName", FormFragment.DEFAULT_FILE_NAME));
            case "static_image":
                Bundle args = new Bundle();
                args.putString(StaticImageFragment.STATIC_IMAGE_RESOURCE_NAME, tab.optString("ResourceName"));
                args.putString(StaticImageFragment.STATIC_IMAGE_TITLE, tab.optString("Title"));
                // Defaults when keys are absent: scale type fitCenter and background #FFFFFF. Zoom
                // is off because optBoolean returns false for a missing key.
                args.putString(StaticImageFragment.STATIC_IMAGE_SCALE_TYPE, tab.optString("ScaleType", "fitCenter"));
                args.putBoolean(StaticImageFragment.STATIC_IMAGE_ZOOM_ENABLED, tab.optBoolean("ZoomEnabled"));
                args.putString(StaticImageFragment.STATIC_IMAGE_BACKGROUND_COLOR, tab.optString("BackgroundColor", "#FFFFFF"));
                Fragment image = new StaticImageFragment();
                image.setArguments(args);
                return image;
            case "web":
                return WebFragment.newInstance(tab.optString("Title"), tab.optString("Url"), true);
            default:
                return null;
        }
    }
}
