/*
 * Hosts one WebFragment in R.id.container, set up from intent extras: a required URL, plus an
 * optional title, zoom flag and menu flag. The navigation drawer is enabled only when the global
 * menu mode is SLIDEIN and the menu flag is set. Back presses go to the fragment first, so web
 * history is walked before the activity closes. createIntent puts only the URL and title into the
 * intent, so zoom and menu fall back to false.
 */
package com.bridania.master.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;

/**
 * Activity hosting a {@link WebFragment}.
 */
public class WebActivity extends BaseActivity {

	/**
	 * These keys are read in onCreate; KEY_SHOW_ZOOM and KEY_SHOW_MENU must be added by callers
	 * themselves, since createIntent does not add them.
	 */
	public final static String KEY_WEBVIEW_URL = "webview_url";
	public final static String KEY_TITLE_STRING = "title_string";
	public final static String KEY_SHOW_ZOOM = "show_zoom";
	public final static String KEY_SHOW_MENU = "show_menu";

	private WebFragment webFragment;

	/**
	 * Sets up the layout, toolbar, navigation drawer and the web fragment.
	 *
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web_activity_layout);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar(); 
		if (null != actionBar) { 
			actionBar.setDisplayHomeAsUpEnabled(true); 
			actionBar.setHomeButtonEnabled(true); 
		}


		// Variable that will hold the webview's url.
		String webViewUrl = "";
		// Variable that will hold the activity's title string.
		String webTitleString = "";
		boolean showZoom;
		boolean showMenu;


		Bundle args = getIntent().getExtras();
		// The URL goes through getExtraOrThrow, while the title, zoom and menu extras fall back to
		// "", false and false.
		webViewUrl = BundleChecker.getExtraOrThrow(KEY_WEBVIEW_URL, String.class, args);
		webTitleString =  BundleChecker.getExtra(KEY_TITLE_STRING, "", args);
		showZoom =  BundleChecker.getExtra(KEY_SHOW_ZOOM, false, args);
		showMenu =  BundleChecker.getExtra(KEY_SHOW_MENU, false, args);

		// We only show the Navigation Drawer if the global settings allows for it and the menu was requested.
		if(GlobalPreferences.MenuMode.SLIDEIN == PreferencesFactory.getGlobalPreferences().getMenuMode() && showMenu ) {
			setDrawerAllEnabled(true);
		} else {
			setDrawerAllEnabled(false);
		}

		// An empty title lets the fragment's onReceivedTitle later replace it with the page title.
		setTitle(webTitleString);

		// Both paths create a wide-view fragment; the zoom path also sets the zoom-controls
		// argument.
		if (showZoom) {
			webFragment = getWebFragmentWithZoom(webTitleString, webViewUrl);
		} else {
			webFragment = getWebFragment(webTitleString, webViewUrl);
		}

		AnalyticsManagerVersion4.trackScreenView(this, "Webview: " + webViewUrl);

		FragmentManager fragmentManager = getSupportFragmentManager();
		// After recreation the restored fragment is kept rather than a second one added.
		if (savedInstanceState != null) {
			// Reassigning the field points onBackPressed at the fragment actually on screen. The
			// fragment built above is then dropped without ever being added.
			webFragment = (WebFragment) fragmentManager.findFragmentById(R.id.container);
			return;
		}
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.container, webFragment);
		fragmentTransaction.commit();
	}

	public WebFragment getWebFragment(String title, String url) {
		return WebFragment.newInstance(title, url, true);
	}

	public WebFragment getWebFragmentWithZoom(String title, String url) {
		return WebFragment.newInstance(title, url, true, true);
	}

	@Override
	public void onBackPressed() {
		// The fragment returns true when it stepped back in its own history. Otherwise the normal
		// activity back handling runs.
		if(!webFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	public static Intent createIntent(Context context, String webViewUrl, String webViewTitle) {
		return createIntent(context, webViewUrl, webViewTitle, WebActivity.class);
	}

	/**
	 * The activityClass parameter lets another activity class receive the same URL and title
	 * extras.
	 */
	public static Intent createIntent(Context context, String webViewUrl, String webViewTitle, Class<?> activityClass) {
		Intent intent = new Intent(context, activityClass);
		intent.putExtra(WebActivity.KEY_WEBVIEW_URL, webViewUrl);
		intent.putExtra(WebActivity.KEY_TITLE_STRING, webViewTitle);

		return intent;
	}
}
