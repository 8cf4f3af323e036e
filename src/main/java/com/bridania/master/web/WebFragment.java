package com.bridania.master.web;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.view.FestButton;

import java.net.URISyntaxException;

/**
 * The Fragment that will provide web-browser functionality;
 * It can serve as a Webview and as a Browser.
 */
public class WebFragment extends BaseFragment {

	// Finally we have our WebView!
	protected WebView mWebview;

	private FrameLayout customViewContainer;
	/**
	 * Holds the view given to onShowCustomView and is null when none is shown; only one is kept at
	 * a time.
	 */
	private View customView;
	private ProgressBar progressBar;
	private LinearLayout noConnectionLayout;
	/**
	 * Set only by onReceivedError and read by retryLoad.
	 */
	private String failingUrl;

	public static final String ARG_WEBVIEW_URL = "webview_url";
	public static final String ARG_USE_WIDE_VIEW = "use_wide_view";
	public static final String ARG_USE_INIT_ZOOM = "set_init_zoom";
	public static final String ARG_USE_ZOOM_CONTROLS = "zoom_controls";
	public static final String ARG_SHOW_PROGRESS = "show_progress";

	/**
	 * Provides us with a new instance.
	 *
	 * @param pageTitle WebView title
	 * @param webViewUrl WebView inner url
	 */
	public static WebFragment newInstance(String pageTitle, String webViewUrl, boolean useWideView){
		WebFragment webFragment = new WebFragment();

		Bundle args = createArguments(pageTitle, webViewUrl, useWideView);
		webFragment.setArguments(args);

		return webFragment;
	}

	/**
	 * Provides us with a new instance with zoom controls set.
	 *
	 * @param pageTitle WebView title
	 * @param webViewUrl WebView inner url
	 */
	public static WebFragment newInstance(String pageTitle, String webViewUrl, boolean useWideView, boolean zoom) {
		// Builds the base fragment first, then adds the zoom flag to that same arguments bundle.
		WebFragment webFragment = newInstance(pageTitle, webViewUrl, useWideView);
		webFragment.getArguments().putBoolean(ARG_USE_ZOOM_CONTROLS, zoom);
		return webFragment;
	}

	public static Bundle createArguments(String pageTitle, String webViewUrl, boolean useWideView) {
		Bundle args = new Bundle();

		args.putString(ARG_WEBVIEW_URL, webViewUrl);
		// The third factory argument sets the wide view and, with it, the initial zoom.
		args.putBoolean(ARG_USE_WIDE_VIEW, useWideView);
		// The initial-zoom flag always copies the wide-view flag, so the two cannot differ through
		// this method.
		args.putBoolean(ARG_USE_INIT_ZOOM, useWideView);

		return args;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		setHasOptionsMenu(true);
		// setHasOptionsMenu(true) above is what makes onCreateOptionsMenu get called for this
		// fragment.
		return inflater.inflate(R.layout.default_base_web_activity, container, false);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Setting our webview object and it's settings.
		mWebview = view.findViewById(R.id.default_webview);
		customViewContainer = view.findViewById(R.id.view_container);
		progressBar = view.findViewById(android.R.id.progress);
		noConnectionLayout = view.findViewById(R.id.no_connection_layout);
		FestButton retryBtn = view.findViewById(R.id.retry_btn);


		// Now grab the url that will be our WebView's main url.
		String webViewUrl = BundleChecker.getExtraOrThrow(ARG_WEBVIEW_URL, String.class, getArguments());
		// Missing flags default to: progress shown, wide view on, initial zoom on, zoom controls
		// off. createArguments never puts ARG_SHOW_PROGRESS, so fragments made by the factories
		// show the progress bar.
		boolean showProgress = BundleChecker.getExtra(ARG_SHOW_PROGRESS, true, getArguments());
		boolean useWideView = BundleChecker.getExtra(ARG_USE_WIDE_VIEW, true, getArguments());
		boolean setInitZoom = BundleChecker.getExtra(ARG_USE_INIT_ZOOM, true, getArguments());
		boolean useZoom = BundleChecker.getExtra(ARG_USE_ZOOM_CONTROLS, false, getArguments());

		//Hide connection error text by default.
		noConnectionLayout.setVisibility(View.GONE);

		//Show progress bar if it's enabled.
		if(showProgress){
			progressBar.setVisibility(View.VISIBLE);
		}else{
			progressBar.setVisibility(View.GONE);
		}

		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setUseWideViewPort(useWideView);
		mWebview.getSettings().setBuiltInZoomControls(false);
		if(setInitZoom){
			// Starts the page at 80 percent scale.
			mWebview.setInitialScale(80);
		}
		mWebview.getSettings().setDomStorageEnabled(true);
		mWebview.getSettings().setBuiltInZoomControls(useZoom);
		mWebview.setWebViewClient(getWebViewClient(getActivity(), null));
		mWebview.setWebChromeClient(new CustomChromeClient());

		mWebview.loadUrl(webViewUrl);

		// The retry button sits in the no-connection layout, which becomes visible only in
		// onReceivedError, so failingUrl has been set by the time it can be pressed.
		retryBtn.setOnClickListener(this::retryLoad);
	}

	private void retryLoad(View view) {
		// Hides the error layout right after asking the WebView to reload the failed URL.
		mWebview.loadUrl(failingUrl);
		noConnectionLayout.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paused in onPause.
		mWebview.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the onResume call above, pausing the WebView's own processing while the
		// fragment is not in the foreground.
		mWebview.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public BaseWebViewClient getWebViewClient(Context context, ProgressDialog dialog){
		return new BaseWebViewClient(context, dialog){

			@Override
			public final void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The blank page that onReceivedError loads keeps the no-connection layout shown.
				if (!"about:blank".equals(url)) {
					noConnectionLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public final void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public final boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(null != url && url.startsWith("market://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}else if(null != url && url.startsWith("intent://")){
					try {
						//		Tries to bring up the right dialog for the correct app
						Context context = view.getContext();
						Intent intent = Intent.parseUri(url,
								Intent.URI_INTENT_SCHEME);
						if (intent != null) {
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							intent.setSelector(null);
							// Stops the current load before the link is handed off or replaced by
							// the fallback.
							view.stopLoading();

							PackageManager packageManager = context
									.getPackageManager();
							ResolveInfo info = packageManager
									.resolveActivity(intent,
											PackageManager.MATCH_DEFAULT_ONLY);
							// Launches the app only if some activity can take the intent;
							// otherwise it loads the URL of the browser_fallback_url extra.
							if (info != null) {
								context.startActivity(intent);
							} else {
								String fallbackUrl = intent
										.getStringExtra("browser_fallback_url");
								view.loadUrl(fallbackUrl);


							}
							// Once the URI parses, true is returned whether an app was launched or
							// the fallback URL was loaded. A parse failure falls through to false,
							// and the WebView then loads the URL itself.
							return true;
						}
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}


					return false;
				}else{
					// Links with any other scheme go to the BaseWebViewClient handling.
					return super.shouldOverrideUrlLoading(view, url);
				}

			}

			@Override
			public final void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public final void onReceivedError(WebView view, int errorCode, String description, String url) {


				// Handle the error
				failingUrl = url;
				// The blank page replaces the WebView's own error page, and onPageStarted leaves
				// the no-connection layout showing for it. When history allows, goBack then
				// returns to the previous page.
				mWebview.loadUrl("about:blank");
				noConnectionLayout.setVisibility(View.VISIBLE);
				if(mWebview.canGoBack()){
					mWebview.goBack();
				}

				super.onReceivedError(view, errorCode, description, url);

			};

		};
	}

	public boolean onBackPressed() {
		// When the current entry is the blank error page, false is returned and the activity
		// handles back itself. Otherwise back moves through the WebView history when it can.
		WebBackForwardList webBackForwardList = mWebview.copyBackForwardList();
		//The block errors displays blank page and for programs "forwardback buttom" to work correctly
		if(null != webBackForwardList.getCurrentItem() && webBackForwardList.getCurrentItem().getUrl().equals("about:blank")){
			return false;
		}else if (mWebview.canGoBack()) {
			mWebview.goBack();
			return true;
		}
		return false;
	}

	final class CustomChromeClient extends WebChromeClient {

		@Override
		public final void onShowCustomView(View view, CustomViewCallback callback) {
			// A second custom view while one is shown is dismissed at once through its callback.
			if(customView != null) {
				callback.onCustomViewHidden();
				return;
			}

			// The custom view, such as full-screen video content, takes the WebView's place until
			// onHideCustomView reverses these steps.
			customView = view;
			customViewContainer.addView(customView);
			customViewContainer.setVisibility(View.VISIBLE);
			mWebview.setVisibility(View.GONE);
		}

		@Override
		public final void onHideCustomView() {
			if (customView == null) {
				return;
			}

			// Does nothing when no custom view is shown. Otherwise it restores the WebView and
			// clears the field so a later custom view is accepted.
			customViewContainer.removeAllViews();
			customViewContainer.setVisibility(View.GONE);
			mWebview.setVisibility(View.VISIBLE);
			customView = null;
		}

		@Override
		public final void onProgressChanged(WebView view, int progress) {
			if (getActivity() != null) {
				// Activity progress runs from 0 to 10000, so a WebView percentage of 45 becomes
				// 4500.
				getActivity().setProgress(progress * 100);
			}
		}

		@Override
		public final void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

			// The title is set only for a WebActivity host whose title is still empty, so a title
			// passed in the intent always wins.
			if (getActivity() != null && getActivity() instanceof WebActivity) {

				if(getActivity().getTitle() == null || getActivity().getTitle().toString().equals("")) {
					getActivity().setTitle(title);
				}
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The sponsor item is inflated only when the active app preferences ask for it.
		if(PreferencesFactory.getActiveAppPreferences().getShouldShowSponsorMenuItem()){
			inflater.inflate(R.menu.sponsor_menu, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean isAutomaticTrackingEnabled() {
		// Returns false; WebActivity logs its own screen view with the loaded URL.
		return false;
	}
}
