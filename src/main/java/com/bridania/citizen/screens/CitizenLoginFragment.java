/*
 * Shows a full-screen dialog that hosts the citizen login page in a WebView and hands the
 * resulting token back to the app. newInstance packs the app id and header colors into the
 * arguments, onCreateView tints the toolbar from them, and onViewCreated builds the login URL from
 * the Citizen singleton's current session and loads it. The WebView client watches each navigation
 * for a success URL on the login host, turns its query parameters into a TokenResponse, broadcasts
 * it locally, then dismisses the dialog and finishes the host activity. Load errors show a
 * no-connection layout whose retry button reloads the URL that failed.
 */
package com.bridania.citizen.screens;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridania.citizen.Citizen;
import com.bridania.citizen.R;
import com.bridania.citizen.models.TokenResponse;

public class CitizenLoginFragment extends DialogFragment {

    /**
     * Its host is the only host whose "login-success" URLs isLoginSuccessUrl accepts.
     */
    private static final String LOGIN_BASE_URL = "https://users-dev.login.example/";

    /**
     * Both views are looked up in onViewCreated and then toggled by the WebView client callbacks,
     * so they are set only once the view exists.
     */
    private FrameLayout progressOverlay;
    private LinearLayout noConnectionLayout;
    /**
     * URL of the last failed load, set in onReceivedError and reloaded by the retry button; null
     * until a load fails.
     */
    private String retryUrl;

    /**
     * These bundle keys must match the ones read in onCreateView and onViewCreated; fragment
     * arguments survive recreation, unlike constructor parameters.
     */
    public static CitizenLoginFragment newInstance(String citizenAppId, int backgroundColor, int itemColor) {
        CitizenLoginFragment citizenLoginFragment = new CitizenLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("citizen_app_id", citizenAppId);
        bundle.putInt("header_background_color", backgroundColor);
        bundle.putInt("header_item_color", itemColor);
        citizenLoginFragment.setArguments(bundle);

        return citizenLoginFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.citizen_login_layout, container, false);

        int backgroundColor = getArguments().getInt("header_background_color");
        int itemColor = getArguments().getInt("header_item_color");

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(backgroundColor);

        // mutate() gives this drawable its own state, so tinting it does not recolor other uses of
        // the same resource.
        Drawable closeButtonIcon = getResources().getDrawable(R.drawable.ic_action_close);
        DrawableCompat.setTint(closeButtonIcon.mutate(), itemColor);
        toolbar.setNavigationIcon(closeButtonIcon);
        // Closing the dialog also finishes the host activity, so cancelling login leaves that
        // screen entirely.
        toolbar.setNavigationOnClickListener(v -> {
            dismiss();
            getActivity().finish();
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String citizenAppId = getArguments().getString("citizen_app_id");

        noConnectionLayout = view.findViewById(R.id.no_connection_layout);
        noConnectionLayout.setVisibility(View.GONE);
        progressOverlay = view.findViewById(R.id.progress_overlay);
        Button retryBtn = view.findViewById(R.id.retry_btn);

        WebView webView = view.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            // The platform calls this overload on API 24 and later and the String overload below
            // on older versions. Returning true keeps the WebView from loading the success URL
            // itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (isLoginSuccessUrl(url)) {
                    Uri uri = Uri.parse(url);
                    String token = uri.getQueryParameter("citizenToken");
                    // getBooleanQueryParameter gives false when the parameter is absent or is
                    // "false" or "0"; any other value counts as true.
                    boolean anonymous = uri.getBooleanQueryParameter("citizenAnonymous", false);
                    long expiration = Long.valueOf(uri.getQueryParameter("citizenExpiration"));
                    String citizenUserId = uri.getQueryParameter("citizenUserId");

                    TokenResponse tokenResponse = new TokenResponse();
                    tokenResponse.setAnonymous(anonymous);
                    tokenResponse.setCitizenUserId(citizenUserId);
                    tokenResponse.setExpiration(expiration);
                    tokenResponse.setToken(token);

                    Intent intent = new Intent("login_with_email_success");
                    intent.putExtra("token_response", tokenResponse);
                    // Only receivers registered with LocalBroadcastManager for the
                    // "login_with_email_success" action get the token.
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    dismiss();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            // Overload for platforms before API 24, with the same parsing and broadcast as the one
            // above.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isLoginSuccessUrl(url)) {
                    Uri uri = Uri.parse(url);
                    String token = uri.getQueryParameter("citizenToken");
                    boolean anonymous = uri.getBooleanQueryParameter("citizenAnonymous", false);
                    long expiration = Long.valueOf(uri.getQueryParameter("citizenExpiration"));
                    String citizenUserId = uri.getQueryParameter("citizenUserId");

                    TokenResponse tokenResponse = new TokenResponse();
                    tokenResponse.setAnonymous(anonymous);
                    tokenResponse.setCitizenUserId(citizenUserId);
                    tokenResponse.setExpiration(expiration);
                    tokenResponse.setToken(token);

                    Intent intent = new Intent("login_with_email_success");
                    intent.putExtra("token_response", tokenResponse);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    dismiss();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new load hides the no-connection layout and shows progress until
                // onPageFinished; the blank page that onReceivedError loads keeps it shown.
                if (!"about:blank".equals(url)) {
                    noConnectionLayout.setVisibility(View.GONE);
                }
                progressOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressOverlay.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The failing URL is kept so retry can reload it; loading about:blank replaces the
                // WebView's own error page, and onPageStarted leaves the no-connection layout
                // visible for that blank page.
                retryUrl = failingUrl;
                webView.loadUrl("about:blank");
                noConnectionLayout.setVisibility(View.VISIBLE);

                if (webView.canGoBack()) {
                    webView.goBack();
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        retryBtn.setOnClickListener(v -> retryLoading(webView, v));

        // Example: an anonymous user with no stored token, expiration or user id gets only the app
        // id path, isNative=true, citizenAnonymous=true and deviceId. Each optional parameter
        // below is appended only when the singleton holds a value: non-null for token and user id,
        // non-zero for expiration.
        String loginUrl = LOGIN_BASE_URL +  citizenAppId + "/?isNative=true&citizenAnonymous=" + Citizen.getInstance().isUserAnonymous() + "&deviceId=" + Citizen.getInstance().getDeviceId();

        if (Citizen.getInstance().getUserToken() != null) {
            loginUrl += "&citizenToken=" + Citizen.getInstance().getUserToken();
        }

        if (Citizen.getInstance().getExpiration() != 0) {
            loginUrl += "&citizenExpiration=" + Citizen.getInstance().getExpiration();
        }

        if (Citizen.getInstance().getCitizenUserId() != null) {
            loginUrl += "&citizenUserId=" + Citizen.getInstance().getCitizenUserId();
        }

        webView.loadUrl(loginUrl);
    }

    /**
     * True only when the URL contains "login-success" and its host equals the LOGIN_BASE_URL host,
     * ignoring case; that text on any other host, or a URL without a host, returns false.
     */
    private boolean isLoginSuccessUrl(String url) {
        if (url == null || !url.contains("login-success")) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String loginHost = Uri.parse(LOGIN_BASE_URL).getHost();
        return host != null && host.equalsIgnoreCase(loginHost);
    }

    /**
     * Hiding the no-connection layout here lets the reload show the progress overlay; if the
     * reload fails again, onReceivedError shows the layout again.
     */
    private void retryLoading(WebView webView, View view) {
        webView.loadUrl(retryUrl);
        noConnectionLayout.setVisibility(View.GONE);
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setLayout(width, height);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
