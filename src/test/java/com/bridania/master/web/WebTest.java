/*
 * Robolectric tests of app 101's Tickets web screen. setUp stores web settings read from a JSON
 * file, and each test either taps Tickets on the landing screen or builds WebActivity directly.
 * Through Robolectric's WebView shadow the tests check the last loaded URL, how the WebViewClient
 * treats market links, intent links and load errors, and how the page follows the activity's
 * lifecycle.
 */
package com.bridania.master.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridania.master.AppHost;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

    private static final String TICKETS = "https://tickets.festival-app.example/101";

    @Before
    public void setUp() throws Exception {
        AppHost.pointAppAtStubServer();
        AppHost.putSetting("global", "ActiveAppId", "101");
        // The path is relative to the directory the tests run in, and the bytes are decoded with
        // the platform's default charset.
        PreferencesFactory.getActiveAppPreferences().storeSettings(
                new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/101/settings-web.json")))));
    }

    private static WebView openTickets() {
        AppHost.start(LandingActivity.createIntent(AppHost.app()));
        assertTrue(AppHost.tap("Tickets"));
        AppHost.follow();
        return AppHost.current().findViewById(R.id.default_webview);
    }

    @Test
    public void loadsTheUrlAndHandsMarketLinksOutAndIntentLinksToTheirFallback() {
        WebView webView = openTickets();
        assertEquals(TICKETS, shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Returning true means the client handled the link itself; the market link must leave as
        // an ACTION_VIEW intent carrying the same URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=com.example.scanner"));
        Intent market = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.scanner", market.getDataString());

        // The intent link's S.browser_fallback_url extra is percent-encoded; decoding %3A and %2F
        // gives the https URL the WebView must load instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://scan/#Intent;scheme=scanner;package=com.example.scanner;"
                + "S.browser_fallback_url=https%3A%2F%2Fwww.festival-app.example%2Fscan;end"));
        assertEquals("https://www.festival-app.example/scan", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aFailedPageShowsRetryWhichLoadsItAgain() {
        WebView webView = openTickets();
        View noConnection = AppHost.current().findViewById(R.id.no_connection_layout);
        // Code -2 is WebViewClient.ERROR_HOST_LOOKUP; the error must replace the failed page with
        // about:blank.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", TICKETS);
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        // a WebView starts the blank page that onReceivedError loads
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "about:blank", null);
        assertEquals(View.VISIBLE, noConnection.getVisibility());

        // Retry must load the tickets URL again and hide the no-connection layout.
        assertTrue(AppHost.tap("Retry"));
        assertEquals(TICKETS, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, noConnection.getVisibility());
    }

    @Test
    public void thePageIsResumedWhenTheScreenComesBack() {
        // Built directly with the tickets URL and title, then paused and stopped so the WebView's
        // own pause can be checked.
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class,
                WebActivity.createIntent(AppHost.app(), TICKETS, "Tickets")).setup().pause().stop();
        WebView webView = web.get().findViewById(R.id.default_webview);
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        web.restart().resume();
        assertTrue(shadowOf(webView).wasOnResumeCalled());
    }

    @Test
    public void aRecreatedScreenKeepsOnePageAndBackClosesIt() {
        // recreate restores the fragments from saved state; a count of two would mean a fresh
        // WebFragment was added beside the restored one.
        Activity web = Robolectric.buildActivity(WebActivity.class, WebActivity.createIntent(AppHost.app(), TICKETS, "Tickets"))
                .setup().recreate().get();
        assertEquals(1, ((WebActivity) web).getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof WebFragment).count());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}
