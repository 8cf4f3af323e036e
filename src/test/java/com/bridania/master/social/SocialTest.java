/*
 * Robolectric tests that open app 101's landing screen over its sample data and tap through News,
 * Notifications and FAQ. Each test compares the texts then visible with fixed lists, and setUp
 * prepares the stub server, setting and data before the screen starts.
 */
package com.bridania.master.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridania.master.AppHost;
import com.bridania.master.LandingActivity;
import com.bridania.master.SampleData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.social.faq.FaqActivity;
import com.bridania.master.social.news.NewsDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    @Before
    public void setUp() throws Exception {
        AppHost.pointAppAtStubServer();
        AppHost.putSetting("global", "ActiveAppId", "101");
        SampleData.load(101);
        AppHost.start(LandingActivity.createIntent(AppHost.app()));
    }

    /**
     * Fails the test at once if nothing was tapped, then follows to the resulting screen and
     * returns its visible texts in order, ready for subList.
     */
    private static List<String> tap(String text) {
        assertTrue(AppHost.tap(text));
        AppHost.follow();
        return AppHost.visibleTexts(AppHost.current());
    }

    @Test
    public void theNewsListShowsTheNewsNewestFirstAndATapOpensTheItem() {
        // Ten texts: the two tab labels, then four title and body pairs, newest first; subList
        // throws if fewer than ten show.
        assertEquals(List.of("News", "Notifications", "Shuttle times changed", "The last shuttle now leaves at 01:30.",
                "Gates open at noon", "Bring your ticket on your phone.", "Set times are out", "Plan your weekend in My Schedule.",
                "Welcome to Bridania Festival", "Everything you need for the weekend is in the app."), tap("News").subList(0, 10));

        List<String> detail = tap("Gates open at noon");
        assertEquals(NewsDetailActivity.class, AppHost.current().getClass());
        assertTrue(detail.containsAll(List.of("Gates open at noon", "Bring your ticket on your phone.")));
    }

    @Test
    public void theNotificationsAreMarkedReadWhenTheirListShows() {
        tap("News");
        // Before the Notifications tab shows, two are unread; the same query after it must give
        // zero.
        assertEquals(2, ModelQueries.getUnreadNotificationsCount("2,3"));
        assertEquals(List.of("Shuttle times changed", "The last shuttle now leaves at 01:30.", "Set times are out",
                "Plan your weekend in My Schedule."), tap("Notifications").subList(10, 14));
        assertEquals(0, ModelQueries.getUnreadNotificationsCount("2,3"));
    }

    @Test
    public void theFaqListsTheQuestionsByCategory() {
        // Each category header precedes its question and answer pairs: Tickets has two, On site
        // one.
        assertEquals(List.of("Tickets", "Can I show my ticket on my phone?", "Yes, the gates scan tickets on phones.",
                "Are tickets refundable?", "Only if the festival is cancelled.", "On site", "Is there drinking water?",
                "Free water points are marked on the map."), tap("FAQ").subList(0, 8));
        assertEquals(FaqActivity.class, AppHost.current().getClass());
    }
}
