/*
 * Shows the live reservations web app in a WebView, loading it only when a network is present. The
 * URL is built from the active app's base address, the citizen session values from CitizenManager
 * and device data, with an optional route to an event list or an event's details. onViewCreated
 * runs first and configures the WebView. onActivityCreated then reads the arguments and either
 * reloads the URL saved in onSaveInstanceState or builds a fresh one. Missing network or a load
 * error swaps the WebView for a retry layout. Back goes to the page through androidGoBack(); the
 * page replies by navigating to a URL containing "liveorder-go-back", which the client turns into
 * a call on the host's OnBackPressedListener, while any other navigation opens in a Custom Tab.
 */
package com.bridania.master.livereservations;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.browser.customtabs.CustomTabsIntent;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.web.BaseWebViewClient;

public class LiveReservationsWebViewFragment extends BaseFragment {

    private WebView webView;
    private LinearLayout noConnectionLayout;

    /**
     * This is the host activity, set in onAttach; the web view client calls it when the page asks
     * to go back.
     */
    private OnBackPressedListener backPressedListener;

    private String appId = null, category = null, eventId = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.live_reservations_webview_layout, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        backPressedListener = castActivity(OnBackPressedListener.class);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If the bundle is missing, the getString calls throw and are caught, leaving all three
        // fields null, which acts as no deep link.
        final Bundle args = getArguments();

        try {
            appId = args.getString(LiveReservationsActivity.LIVE_RESERVATIONS_APP_ID, null);
            category = args.getString(LiveReservationsActivity.LIVE_RESERVATIONS_CATEGORY, null);
            eventId = args.getString(LiveReservationsActivity.LIVE_RESERVATIONS_EVENT, null);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // The saved URL is reused only after recreation and only when no deep-link value was
        // passed. For example, opened with an eventId, a rotation rebuilds the EventDetails URL,
        // so the page restarts at that route.
        if (savedInstanceState != null && appId == null && category == null && eventId == null) {
            String url = savedInstanceState.getString("last_url");
            webView.loadUrl(url);
        } else {
            loadIfOnline();
        }

    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // onViewCreated runs before onActivityCreated, so webView and noConnectionLayout are set
        // by the time the first load starts there.
        webView = rootView.findViewById(R.id.webview);
        noConnectionLayout = rootView.findViewById(R.id.no_connection_layout);

        FestButton retryButton = rootView.findViewById(R.id.retry_btn);

        // JavaScript must stay enabled, because onBackPressed drives the page through a
        // javascript: URL.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Chrome/4.0 Mobile Safari/534.30");
        webView.getSettings().setBuiltInZoomControls(false);
        // With this client, links followed inside the page go either to the host (the go-back
        // marker) or to a Custom Tab, never into this WebView.
        webView.setWebViewClient(getWebViewClient(getActivity(), null));
        webView.getSettings().setDomStorageEnabled(true);
        webView.setTag("live_reservations_webview_tag");

        webView.setVisibility(View.VISIBLE);
        noConnectionLayout.setVisibility(View.GONE);

        retryButton.setOnClickListener(view -> onRetryClicked(view));

        setHasOptionsMenu(true);

        FacebookFragment.getInstance(getFragmentManager());
    }

    private void onRetryClicked(View v) {
        loadIfOnline();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sponsor_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * When offline, the web view is left as it is and the retry layout is shown; onBackPressed
     * then declines because that layout is visible.
     */
    private void loadIfOnline() {
        if (Utils.hasNetwork(getActivity())) {
            noConnectionLayout.setVisibility(View.GONE);
            // The web view may have been hidden by an earlier load error
            webView.setVisibility(View.VISIBLE);
            loadLiveReservationsUrl();
        } else {
            noConnectionLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadLiveReservationsUrl() {

        // Session values are appended without encoding, exactly as CitizenManager returns them;
        // through string concatenation a null value becomes the text "null".
        String url = PreferencesFactory.getActiveAppPreferences().getLiveReservationsUrl() +
                "?isNative=true" +
                "&citizenAnonymous=" + CitizenManager.isUserAnonymous() +
                "&citizenExpiration=" + CitizenManager.getExpirationTime() +
                "&citizenToken=" + CitizenManager.getUserToken() +
                "&deviceType=android" +
                "&deviceVersion=" + Build.VERSION.RELEASE +
                "&deviceId=" + CitizenManager.getDeviceId() +
                "&citizenUserId=" + CitizenManager.getCitizenUserId();

        // Because && binds tighter than ||, a route is added when category is set, or when both
        // eventId and appId are set. For example, eventId alone without appId adds no route, while
        // category alone adds the Events route with appId written as "null".
        if (category != null || eventId != null && appId != null) {
            if (eventId != null) {
                // An event id selects the details route; category is still sent and may be written
                // as "null".
                url += "&route=EventDetails&params={\"eventId\":\"" + eventId + "\",\"categoryId\":\"" + category + "\",\"appId\":\"" + appId + "\"}";
            } else {
                url += "&route=Events&params={\"categoryId\":\"" + category + "\",\"appId\":\"" + appId + "\"}";
            }
        }

        webView.loadUrl(url);
    }

    public BaseWebViewClient getWebViewClient(Context context, ProgressDialog progressDialog) {

        return new BaseWebViewClient(context, progressDialog) {
            @Override
            public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public final boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // The page asks to go back by navigating to a URL containing this marker;
                // returning true keeps the WebView from loading it.
                if (url.contains("liveorder-go-back")) {
                    backPressedListener.onBackButtonPressed();
                    return true;
                }

                // Every other link opens outside, in a Custom Tab in the app's main color;
                // returning true keeps the WebView on its current page.
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                        .enableUrlBarHiding()
                        .setToolbarColor(getResources().getColor(R.color.main_fest_color))
                        .build();

                customTabsIntent.launchUrl(getContext(), Uri.parse(url));
                return true;
            }

            @Override
            public final void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                // Any reported error hides the page and shows the retry layout, which also makes
                // onBackPressed decline so the activity handles back.
                webView.setVisibility(View.GONE);
                noConnectionLayout.setVisibility(View.VISIBLE);
            }

        };
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsManagerVersion4.trackScreenView(getActivity(), getClass());
    }

    public boolean onBackPressed() {
        // With no page loaded (offline or after a load error) nothing answers, so back is not
        // taken here.
        if (noConnectionLayout.getVisibility() == View.VISIBLE) {
            return false;
        }
        // If the page answers by navigating to the liveorder-go-back marker,
        // shouldOverrideUrlLoading hands control back to the activity; if it never does, this
        // press ends here.
        webView.loadUrl("javascript:androidGoBack();");
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the current URL is saved; onActivityCreated reloads it on recreation when no
        // deep-link value was passed.
        outState.putString("last_url", webView.getUrl());
    }

    /**
     * The host activity implements this; it is called when the page navigates to the go-back
     * marker.
     */
    public interface OnBackPressedListener {
        void onBackButtonPressed();
    }
}
