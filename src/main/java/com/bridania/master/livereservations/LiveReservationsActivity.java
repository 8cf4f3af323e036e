/*
 * Hosts the live reservations web page in one fragment. It copies the intent extras (app id,
 * category, event) into the fragment's arguments. On a fresh start it shows a progress bar and
 * waits for CitizenManager.loginIfNeeded to report either completion or an error, then adds the
 * fragment under the tag "live_reservations". On recreation it keeps the restored fragment. A back
 * press goes to the fragment first, which passes it to the page; the page answers by navigating to
 * a marker URL that calls onBackButtonPressed, and only that second pass performs the activity's
 * own back step.
 */
package com.bridania.master.livereservations;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;

public class LiveReservationsActivity extends BaseActivity implements LiveReservationsWebViewFragment.OnBackPressedListener {

    /**
     * True only during the onBackPressed call made from onBackButtonPressed; it tells that call
     * the page has already handled back, and it is reset at the end of that call.
     */
    private boolean handlingBackButton = false;

    /**
     * These keys are shared by the launching intent's extras and the fragment's argument bundle,
     * and the fragment reads its arguments with these same constants.
     */
    public static final String LIVE_RESERVATIONS_APP_ID = "liveorder_app_id";
    public static final String LIVE_RESERVATIONS_CATEGORY = "liveorder_category";
    public static final String LIVE_RESERVATIONS_EVENT = "liveorder_event";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.live_reservations_activity);

        String appId, category, event;
        appId = category = event = null;
        // An absent extra stays null; an exception part way leaves that extra and the later ones
        // null, and the screen still opens.
        try {
            appId = getIntent().getStringExtra(LIVE_RESERVATIONS_APP_ID);
            category = getIntent().getStringExtra(LIVE_RESERVATIONS_CATEGORY);
            event = getIntent().getStringExtra(LIVE_RESERVATIONS_EVENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All three keys are put even when their values are null; the fragment treats all three
        // being null as having no deep link.
        final Bundle extras = new Bundle();
        extras.putString(LIVE_RESERVATIONS_APP_ID, appId);
        extras.putString(LIVE_RESERVATIONS_CATEGORY, category);
        extras.putString(LIVE_RESERVATIONS_EVENT, event);

        final ProgressBar progressBar = findViewById(R.id.progress_bar);

        // Show fragment right away for configuration changes, otherwise
        // pause for login and wait for callbacks.
        if (savedInstanceState == null) {
            progressBar.setVisibility(View.VISIBLE);

            CitizenManager.loginIfNeeded(new CitizenManager.OnCompleteListener() {
                @Override
                public void onComplete() {
                    progressBar.setVisibility(View.GONE);
                    showFragment(new LiveReservationsWebViewFragment(), extras);
                }

                @Override
                public void onError() {
                    // A failed sign-in still opens the page, built from whatever session values
                    // CitizenManager holds at that point.
                    progressBar.setVisibility(View.GONE);
                    showFragment(new LiveReservationsWebViewFragment(), extras);
                }
            });

        } else {
            // A restored fragment stays, with its saved page; one is added only when the sign-in
            // had not finished before the recreation.
            final LiveReservationsWebViewFragment fragment = (LiveReservationsWebViewFragment) getSupportFragmentManager().findFragmentByTag("live_reservations");
            if (fragment == null) {
                showFragment(new LiveReservationsWebViewFragment(), extras);
            }

            progressBar.setVisibility(View.GONE);
        }

        AnalyticsManagerVersion4.trackScreenView(this, getClass());
    }

    private void showFragment(LiveReservationsWebViewFragment fragment, Bundle args) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment.setArguments(args);
        transaction.replace(R.id.container, fragment, "live_reservations");
        // The sign-in may answer after the state was saved (the user left meanwhile); the page
        // still shows on return.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (handlingBackButton) {
            // Reached only after the page asked to go back. In discover launch mode, with the app
            // preference set, the left drawer opens instead of leaving, unless the drawer is
            // already open.
            if (PreferencesFactory.getGlobalPreferences().getLaunchMode() == GlobalPreferences.LaunchMode.DISCOVER && PreferencesFactory.getActiveAppPreferences().shouldLivechatBackOpenDrawer() && !getDrawerLayout().isDrawerOpen(Gravity.LEFT)) {
                openDrawer(Direction.LEFT);
            } else {
                super.onBackPressed();
            }

            handlingBackButton = false;
        } else {
            // On the first press the fragment forwards back to the page through JavaScript and
            // claims the press; the activity acts only when the page later navigates to its
            // go-back marker.
            final LiveReservationsWebViewFragment fragment = (LiveReservationsWebViewFragment) getSupportFragmentManager().findFragmentByTag("live_reservations");
            // The fragment declines when no page is loaded to answer.
            if (fragment == null || !fragment.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onBackButtonPressed() {
        // Setting the flag before the call sends onBackPressed into the branch that does the real
        // back step; without it the call would ask the page again and loop.
        handlingBackButton = true;
        onBackPressed();
    }
}
