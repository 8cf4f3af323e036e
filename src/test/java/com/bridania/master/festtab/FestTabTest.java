/*
 * Opens the tab screen from the landing screen's "Tab Screen" entry and checks it against the
 * app's tab configuration. It checks the title, the three tab labels in order and the content that
 * appears once the second tab is selected. It also checks the arguments the static image tab
 * applies: scale type, zoom, drawable and background colour. There is no setUp, so the app's
 * default data is used.
 */
package com.bridania.master.festtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.bridania.master.AppHost;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.view.TouchImageView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FestTabTest {

    private static FestTabActivity openTabs() {
        AppHost.start(LandingActivity.createIntent(AppHost.app()));
        AppHost.tap("Tab Screen");
        AppHost.follow();
        // AppHost.current() after follow is the screen the tap started, and it is cast to
        // FestTabActivity.
        return (FestTabActivity) AppHost.current();
    }

    @Test
    public void tabsComeFromTheFile() {
        FestTabActivity tabs = openTabs();
        assertEquals("Festival info", tabs.getTitle().toString());
        TabLayout tabLayout = tabs.findViewById(R.id.fest_tabs);
        assertEquals(3, tabLayout.getTabCount());
        assertEquals("Site map", tabLayout.getTabAt(0).getText());
        assertEquals("Newsletter", tabLayout.getTabAt(1).getText());
        assertEquals("Website", tabLayout.getTabAt(2).getText());

        // Selecting the second tab must bring up its content, which is checked by polling for its
        // text for up to 5000 ms.
        tabLayout.getTabAt(1).select();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(tabs).contains("Stay in the loop"), 5000));
    }

    @Test
    public void staticImageTabAppliesItsArguments() {
        FestTabActivity tabs = openTabs();
        TouchImageView image = tabs.findViewById(R.id.image);
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());
        assertTrue(image.isZoomEnabled());
        // The shadow records which resource the drawable was made from, which is compared with the
        // expected site map.
        assertEquals(R.drawable.festival_site_map, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The background must be a ColorDrawable whose colour equals the parsed hex value.
        assertEquals(Color.parseColor("#1B1B2F"), ((ColorDrawable) tabs.findViewById(R.id.background).getBackground()).getColor());
    }
}
