package com.bridania.master.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bridania.master.AppHost;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.SampleData;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.livechat.LiveChatActivity;
import com.bridania.master.map.maplist.MapListActivity;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Used to point the server host at an unreachable path and back again.
     */
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.pointAppAtStubServer();
        PreferencesFactory.getGlobalPreferences().putActiveAppId(101);
    }

    /**
     * Opens the link as another app would (through the manifest's filter); returns the deep-link screen.
     */
    private static Activity open(String link) {
        // AppHost.start returns the activity that the intent resolves to, which is the deep-link
        // screen.
        return AppHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     * The link is the assertion message, so a failure names the link that went to the wrong
     * screen; waits up to 5000 ms for the next started activity.
     */
    private static Intent opened(String link, Class<? extends Activity> screen) {
        open(link);
        Intent next = AppHost.awaitStartedActivity(5000);
        assertEquals(link, screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aLinkOpensItsModelsScreenWithItsValues() throws Exception {
        SampleData.load(101);
        // Each screen reads its id from a different extra key, and the default 0 makes a missing
        // extra fail the check.
        assertEquals(2, opened("bridania://101/news?id=2", NewsDetailActivity.class).getLongExtra("news_id", 0));
        assertEquals(1, opened("bridania://101/artist?id=1", ArtistDetailActivity.class).getLongExtra("OPEN_ARTIST_BY_ID", 0));
        assertEquals(2, opened("bridania://101/stage?id=2", StageActivity.class).getLongExtra("StageId", 0));
        assertEquals("https://www.festival-app.example/faq", opened("bridania://101/web?url=https://www.festival-app.example/faq",
                WebActivity.class).getStringExtra("webview_url"));
        // The ids go on as the raw comma-separated string "1,2", not as a parsed list.
        Intent mapList = opened("bridania://101/maplist?title=Stages&ids=1,2", MapListActivity.class);
        assertEquals("Stages", mapList.getStringExtra("maplist_title"));
        assertEquals("1,2", mapList.getStringExtra("maplist_ids"));
        // Only the room and message ids are checked here; threadId is not asserted.
        Intent liveChat = opened("bridania://101/livechat?roomId=7&threadId=8&messageId=9", LiveChatActivity.class);
        assertEquals("7", liveChat.getStringExtra("livechat_room_id"));
        assertEquals("9", liveChat.getStringExtra("livechat_message_id"));
    }

    @Test
    public void theLandingEntryOpensItsLink() throws Exception {
        SampleData.load(101);
        AppHost.start(LandingActivity.createIntent(AppHost.app()));
        // The tap starts the link's screen, and follow opens it so that current() can be checked.
        AppHost.tap("Headliner");
        AppHost.follow();
        assertTrue(AppHost.visibleTexts(AppHost.current()).contains("The Lanterns"));
    }

    @Test
    public void anItemNotOnTheDeviceIsFetchedFromTheServerAndThenOpened() {
        // No sample data is loaded in this test, so news 2 must be fetched from the server before
        // its screen shows.
        open("bridania://101/news?id=2");
        AppHost.follow();
        assertEquals(NewsDetailActivity.class, AppHost.current().getClass());
        assertTrue(AppHost.visibleTexts(AppHost.current()).contains("Gates open at noon"));

        // An event link opens the artist screen, with id 2 in both the artist and the
        // specific-event extras.
        Intent event = opened("bridania://101/event?id=2", ArtistDetailActivity.class);
        assertEquals(2, event.getLongExtra("OPEN_ARTIST_BY_ID", 0));
        assertEquals(2, event.getLongExtra("SHOW_SPECIFIC_EVENT", 0));
    }

    @Test
    public void aMissingItemShowsNotFoundAndRetryFetchesAgain() {
        // Pointing the host at /offline makes the fetch fail, which should reveal the
        // item_not_found view.
        AppHost.putSetting(GlobalPreferences.BUILD_CONFIG, "ServerHost", mServer.getUrl() + "/offline");
        View notFound = open("bridania://101/artist?id=1").findViewById(R.id.item_not_found);
        assertTrue(AppHost.runUntil(notFound::isShown, 10000));

        // The host is restored before Retry so that the second fetch succeeds and the artist
        // opens.
        AppHost.putSetting(GlobalPreferences.BUILD_CONFIG, "ServerHost", mServer.getUrl());
        AppHost.tap("Retry");
        AppHost.follow();
        assertTrue(AppHost.visibleTexts(AppHost.current()).contains("The Lanterns"));
    }

    @Test
    public void aMalformedLinkOpensNothing() {
        // The links have a non-numeric app id, no path, and a non-numeric item id; none may start
        // a screen within 2500 ms or show the not-found view.
        for (String link : new String[]{"bridania://festival/news?id=2", "bridania://101", "bridania://101/news?id=two"}) {
            Activity screen = open(link);
            assertNull(link, AppHost.awaitStartedActivity(2500));
            assertFalse(screen.findViewById(R.id.item_not_found).isShown());
        }
    }
}
