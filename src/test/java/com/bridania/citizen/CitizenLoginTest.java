/*
 * Robolectric tests of the citizen login dialog. openLogin initializes CitizenManager, builds
 * CitizenLoginActivity for the same id, runs the main looper so the dialog is added, and finds it
 * by tag. The tests drive the dialog's WebViewClient directly: one checks which hosts may deliver
 * a login result, the other checks the retry view after a failed load.
 */
package com.bridania.citizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridania.citizen.screens.CitizenLoginActivity;
import com.bridania.master.AppHost;
import com.bridania.master.citizen.CitizenManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CitizenLoginTest {

    private static DialogFragment openLogin() {
        CitizenManager.initialize("fest-101", "app-token-101", "device", () -> {
        });
        CitizenLoginActivity activity = Robolectric.buildActivity(CitizenLoginActivity.class,
                CitizenLoginActivity.createIntent(AppHost.app(), "fest-101", Color.BLUE, Color.WHITE)).setup().get();
        // Runs posted main-thread work so the fragment is attached before the lookup by tag.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("citizen_login");
    }

    @Test
    public void aSuccessUrlOnTheLoginHostKeepsItsTokenAndOneOnAnotherHostDoesNot() {
        DialogFragment login = openLogin();
        Activity activity = login.getActivity();
        WebView webView = login.getView().findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The first page loads from the login host with the native and anonymous flags for this
        // id.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://users-dev.login.example/fest-101/?isNative=true&citizenAnonymous=true"));

        String query = "/login-success?citizenToken=tok-1&citizenExpiration=4102444800000&citizenUserId=user-1&citizenAnonymous=false";
        // On a foreign host the URL is not taken over (false), so no token is stored and the
        // activity keeps running.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://other.example" + query));
        ShadowLooper.idleMainLooper();
        assertNull(CitizenManager.getUserToken());
        assertFalse(activity.isFinishing());

        // The same query on the login host is taken over, and after the looper runs, the token,
        // user id, expiration (kept as text) and anonymous flag are stored and the activity
        // finishes.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://users-dev.login.example" + query));
        ShadowLooper.idleMainLooper();
        assertEquals("tok-1", CitizenManager.getUserToken());
        assertEquals("user-1", CitizenManager.getCitizenUserId());
        assertEquals("4102444800000", CitizenManager.getExpirationTime());
        assertFalse(CitizenManager.isUserAnonymous());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedLoadKeepsRetryShownWhileTheBlankPageLoads() {
        View login = openLogin().getView();
        WebView webView = login.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String page = shadowOf(webView).getLastLoadedUrl();
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, reported for the page that was loading.
        client.onReceivedError(webView, -2, "offline", page);
        // a WebView starts the blank page that onReceivedError loads
        client.onPageStarted(webView, "about:blank", null);
        // The no-connection layout must stay visible even though a new page has started.
        assertEquals(View.VISIBLE, login.findViewById(R.id.no_connection_layout).getVisibility());

        login.findViewById(R.id.retry_btn).performClick();
        // Retry reloads the page that failed, not the blank page loaded after the error.
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
    }
}
