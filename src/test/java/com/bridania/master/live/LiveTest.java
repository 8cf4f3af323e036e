/*
 * Robolectric tests for the web-based live features and the live story intro. Chat, order and
 * reservations open web pages whose URLs carry the Citizen session and a route, and the story
 * intro pages through to a Facebook login. Before each test, downloadSettingsAndSignIn has
 * PackageService fetch the settings for app 101, waits for the done callback, and then signs in to
 * Citizen. setUp then builds mSession, the session query string that the order and reservation
 * URLs must start with. Helpers build each activity, read the Intent it started or the URL its
 * WebView last loaded, and check how the screens route, go back and retry.
 */
package com.bridania.master.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.viewpager.widget.ViewPager;

import com.bridania.master.AppHost;
import com.bridania.master.LandingActivity;
import com.bridania.master.LandingActivityTest;
import com.bridania.master.R;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.livechat.LiveChatActivity;
import com.bridania.master.livechat.LiveChatViewModel;
import com.bridania.master.liveorder.LiveOrderActivity;
import com.bridania.master.livereservations.LiveReservationsActivity;
import com.bridania.master.livestory.LiveStoryActivity;
import com.bridania.master.livestory.LiveStorySetupFragment;
import com.bridania.master.packager.PackageBroadcastManager;
import com.bridania.master.packager.PackageService;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    /**
     * Rebuilt in setUp from the signed-in Citizen state, so the URL checks use the current token
     * and expiry.
     */
    private String mSession;

    /**
     * Downloads the sample festival's settings from the stand-in and signs in to Citizen, as the splash does.
     */
    public static void downloadSettingsAndSignIn() throws Exception {
        AppHost.pointAppAtStubServer();
        PreferencesFactory.getGlobalPreferences().putActiveAppId(101);
        // A one-element array lets the lambdas and the anonymous listener set a flag that the test
        // thread polls; the same flag serves both waits.
        boolean[] done = new boolean[1];
        // The receiver is registered before the work is enqueued, so the completion callback is in
        // place however quickly the service finishes.
        new PackageBroadcastManager(AppHost.app(), () -> done[0] = true).register();
        PackageService.enqueueWork(AppHost.app(), new Intent(AppHost.app(), PackageService.class)
                .putExtra("APP_ID", 101).putExtra("DOWNLOAD_SETTINGS_ONLY", true));
        // The test fails if the settings download has not finished within 10000 ms.
        assertTrue(AppHost.runUntil(() -> done[0], 10000));
        AppPreferences festival = PreferencesFactory.getActiveAppPreferences();
        // Citizen is set up from the id and token held in the active app preferences, which the
        // settings download fills, so this must come after the wait above.
        CitizenManager.initialize(festival.getCitizenAppId(), festival.getCitizenAppToken(), "device", () -> { });
        // The flag is cleared so that the next wait tracks only the login.
        done[0] = false;
        CitizenManager.loginIfNeeded(new CitizenManager.OnCompleteListener() {
            @Override
            public void onComplete() {
                done[0] = true;
            }

            @Override
            public void onError() {
            }
        });
        assertTrue(AppHost.runUntil(() -> done[0], 10000));
    }

    @Before
    public void setUp() throws Exception {
        downloadSettingsAndSignIn();
        // The parameter order must match the order in which the activities build their URLs,
        // because the tests compare whole URL strings.
        mSession = "?isNative=true&citizenAnonymous=true&citizenExpiration=" + CitizenManager.getExpirationTime()
                + "&citizenToken=" + CitizenManager.getUserToken() + "&deviceType=android&deviceVersion="
                + Build.VERSION.RELEASE + "&deviceId=" + CitizenManager.getDeviceId() + "&citizenUserId="
                + CitizenManager.getCitizenUserId();
    }

    /**
     * Returns the Intent the activity launched and asserts that the activity is finishing, since
     * these screens are expected to hand off and close in one step.
     */
    private static Intent startedBy(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        return next;
    }

    @Test
    public void liveChatOpensTheRoomMessageOrThreadInACustomTab() {
        LiveChatViewModel routes = new LiveChatViewModel();
        // createUrlArgs picks a route by which ids are present. A room alone gives bare params,
        // and a message id adds the Comments route with the message and the room. A thread id wins
        // over both and gives PrivateMessage with the thread alone, while an empty thread id
        // counts as absent.
        assertEquals("?params={\"room\":\"r1\"}", routes.createUrlArgs("r1", null, null));
        assertEquals("?route=Comments&params={\"message_id\":\"m2\",\"room\":\"r1\"}", routes.createUrlArgs("r1", "m2", ""));
        assertEquals("?route=PrivateMessage&params={\"thread_id\":\"t3\"}", routes.createUrlArgs("r1", "m2", "t3"));

        Intent intent = new Intent(AppHost.app(), LiveChatActivity.class).putExtra(LiveChatActivity.LIVECHAT_ROOM_ID, "r1");
        // setup() runs the activity through create, start and resume, by which point it must have
        // launched the tab and finished.
        Intent tab = startedBy(Robolectric.buildActivity(LiveChatActivity.class, intent).setup().get());
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://livechat.festival-app.example/?params={\"room\":\"r1\"}", tab.getDataString());
        // CustomTabsIntent puts EXTRA_SESSION on its Intent, so this check tells a Custom Tab
        // launch from a plain view Intent.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void liveOrderOpensTheStoresOrderPageWithTheSessionAndRoute() {
        LandingActivity landing = LandingActivityTest.landing();
        // Tapping the Live Order tile on the landing screen produces the order Intent, which
        // carries the store slug from the settings.
        Intent order = LandingActivityTest.tap(landing, landing.findViewById(R.id.content_frame), "Live Order");
        assertEquals("bridania-bar", order.getStringExtra(LiveOrderActivity.LIVEORDER_SLUG));

        String page = "https://liveorder.example/bridania-bar/" + mSession;
        // With no category, the page is the store URL plus the session.
        assertEquals(page, openOrder(order).getDataString());
        order.putExtra(LiveOrderActivity.LIVEORDER_CATEGORY, "7");
        // A category adds the Locations route with the category as id.
        assertEquals(page + "&route=Locations&params={\"id\":\"7\"}", openOrder(order).getDataString());
        order.putExtra(LiveOrderActivity.LIVEORDER_LOCATION, "3");
        // The same Intent is reused, so the location is added on top of the category, and the
        // route switches to Products with the location as id and the category alongside.
        assertEquals(page + "&route=Products&params={\"id\":\"3\",\"categoryId\":\"7\"}", openOrder(order).getDataString());
    }

    private static Intent openOrder(Intent intent) {
        Intent browser = startedBy(Robolectric.buildActivity(LiveOrderActivity.class, intent).setup().get());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        return browser;
    }

    /**
     * Builds the reservations activity for app 101 with a category and an event, either of which
     * may be null. It waits up to 5000 ms for the WebView to be found before returning.
     */
    private static LiveReservationsActivity reservations(String category, String event) {
        Intent intent = new Intent(AppHost.app(), LiveReservationsActivity.class)
                .putExtra(LiveReservationsActivity.LIVE_RESERVATIONS_APP_ID, "101")
                .putExtra(LiveReservationsActivity.LIVE_RESERVATIONS_CATEGORY, category)
                .putExtra(LiveReservationsActivity.LIVE_RESERVATIONS_EVENT, event);
        LiveReservationsActivity activity = Robolectric.buildActivity(LiveReservationsActivity.class, intent).setup().get();
        AppHost.runUntil(() -> activity.findViewById(R.id.webview) != null, 5000);
        return activity;
    }

    /**
     * Reads the URL that the Robolectric shadow recorded last, including javascript: URLs, which
     * the back test relies on.
     */
    private static String loaded(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void reservationsLoadTheEventOrCategoryPageWithTheSession() {
        String page = "https://reservations.festival-app.example/" + mSession;
        // Event and category give EventDetails, a category alone gives Events, and neither gives
        // the bare session page; appId comes from the extra each time.
        assertEquals(page + "&route=EventDetails&params={\"eventId\":\"9\",\"categoryId\":\"5\",\"appId\":\"101\"}",
                loaded(reservations("5", "9")));
        assertEquals(page + "&route=Events&params={\"categoryId\":\"5\",\"appId\":\"101\"}", loaded(reservations("5", null)));
        assertEquals(page, loaded(reservations(null, null)));
    }

    @Test
    public void reservationsGoBackThroughThePageAndRetryAfterAnError() {
        LiveReservationsActivity activity = reservations(null, null);
        WebView webView = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View noConnection = activity.findViewById(R.id.no_connection_layout);

        // Error code -2 is reported for the current URL, and the screen must then swap the WebView
        // for the no-connection layout.
        client.onReceivedError(webView, -2, "offline", loaded(activity));
        assertEquals(View.VISIBLE, noConnection.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        // The page is blanked first, so the check after the retry proves that the reservations URL
        // was loaded again.
        webView.loadUrl("about:blank");
        activity.findViewById(R.id.retry_btn).performClick();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(loaded(activity).startsWith("https://reservations.festival-app.example/"));

        // The client returns true for this URL instead of loading it in the WebView, and an
        // activity is started with the URL as its data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://reservations.festival-app.example/events/9"));
        assertEquals("https://reservations.festival-app.example/events/9", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onBackPressed();
        // While a page is shown, back is passed to the page as a JavaScript call instead of
        // closing the screen.
        assertEquals("javascript:androidGoBack();", loaded(activity));
        // When the page loads the liveorder-go-back URL, the client finishes the activity.
        client.shouldOverrideUrlLoading(webView, "https://reservations.festival-app.example/liveorder-go-back");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reservationsKeepTheirPageWhenRecreatedAndBackLeavesWithoutAPage() {
        // Started with no category, event or app id extras.
        ActivityController<LiveReservationsActivity> controller = Robolectric.buildActivity(LiveReservationsActivity.class,
                new Intent(AppHost.app(), LiveReservationsActivity.class)).setup();
        AppHost.runUntil(() -> controller.get().findViewById(R.id.webview) != null, 5000);
        // the page's own navigation
        ((WebView) controller.get().findViewById(R.id.webview)).loadUrl("https://reservations.festival-app.example/#/events/9");
        // recreate() runs the activity through a configuration change, and the page the WebView
        // had navigated to must come back instead of the start URL.
        LiveReservationsActivity activity = controller.recreate().get();
        AppHost.runUntil(() -> activity.findViewById(R.id.webview) != null, 5000);
        assertEquals("https://reservations.festival-app.example/#/events/9", loaded(activity));

        WebView webView = activity.findViewById(R.id.webview);
        // After an error no page is shown, so back finishes the activity instead of sending
        // androidGoBack.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", loaded(activity));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void liveStoryPagesThroughItsIntroAndConnectsToFacebook() {
        // a pager may set the hint before the page's view exists
        LiveStorySetupFragment.newInstance().setUserVisibleHint(true);
        // The extra fragment above is never attached, so setting its hint must not fail.
        Activity activity = AppHost.start(new Intent(AppHost.app(), LiveStoryActivity.class));
        ViewPager pager = activity.findViewById(R.id.pager);
        // The intro has three pages; jumping to the last without animation must switch the
        // indicator to the third progress drawable.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        ImageView indicator = activity.findViewById(R.id.position_indicator);
        assertEquals(R.drawable.progress_indicator_3, shadowOf(indicator.getDrawable()).getCreatedFromResId());

        assertEquals(View.GONE, activity.findViewById(R.id.continue_btn).getVisibility());
        activity.findViewById(R.id.facebook_login_btn).performClick();
        // After the click is followed through, Facebook must read as logged in in the social
        // preferences, continue must appear and skip must be hidden.
        AppHost.follow();
        assertTrue(PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.continue_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.skip_button).getVisibility());
    }
}
