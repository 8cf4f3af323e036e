package com.bridania.master.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.webkit.WebViewClient;

/**
 * The app's WebViewClient; pages load in the WebView unless a subclass routes them elsewhere.
 */
public class BaseWebViewClient extends WebViewClient {

    public BaseWebViewClient(Context context, ProgressDialog progressDialog) {
    }
}
