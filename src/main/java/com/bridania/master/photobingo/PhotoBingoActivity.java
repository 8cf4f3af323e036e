/*
 * Hosts the photo bingo flow in one container and swaps between the landing screen and the board
 * fragment. On a fresh start it reads the saved-card flag from the photo bingo preferences to
 * choose which fragment to add. The landing fragment reports the chosen card mode through its
 * callback, and that replaces the container with a board in that mode. The board's callbacks
 * either return to the landing screen, clear the saved flag and then return, or open the app's
 * landing activity.
 */
package com.bridania.master.photobingo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;

public class PhotoBingoActivity extends BaseActivity implements PhotoBingoFragment.Callback,
    PhotoBingoLandingFragment.Callback {
    public static final String INTENT_CARD_MODE = "Bingo_Card_Mode";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.photobingo_activity_layout);

        final Toolbar toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeButtonEnabled(true);

        }
        setTitle(R.string.photobingo_title);

        // This runs only on a fresh start; on re-creation the fragment manager restores the
        // fragment already in the container, and adding another would stack a second one over it.
        if (bundle == null) {
            final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

            // A saved card picks the board; with no stored value it defaults to false and the
            // landing screen is shown.
            final boolean knowWereCurrentlyInBingo = PreferencesFactory.getActivePhotoBingoPreferences()
                .getBingoBoolean(PhotoBingoFragment.PREF_CARD_SAVED, false);
            if (!knowWereCurrentlyInBingo) {
                trans.add(R.id.container, PhotoBingoLandingFragment.newInstance());
            } else {
                trans.add(R.id.container, PhotoBingoFragment.newInstance());
            }
            trans.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The landing screen name is logged on every resume, even while the board fragment is the
        // one showing.
        AnalyticsManagerVersion4.trackScreenView(this, getString(R.string.analytics_screen_photo_bingo_landing));
    }

    @Override
    public void onClickUseOfficial(final View view) {
        startPhotoBingo(PhotoBingoFragment.CARD_MODE_OFFICAL);
    }

    @Override
    public void onClickUseGenerated(final View view) {
        startPhotoBingo(PhotoBingoFragment.CARD_MODE_GENERATED);
    }

    /**
     * Logs a begin event, then replaces whatever fragment fills the container with a new board in
     * the given mode, such as CARD_MODE_OFFICAL from the official button.
     */
    public void startPhotoBingo(final int cardMode) {

        final Bundle params = new Bundle();
        params.putString(getString(R.string.analytics_param_key_category),
                getString(R.string.analytics_param_value_photo_hunt));
        AnalyticsManagerVersion4.trackEvent(this, getString(R.string.analytics_event_begin), params);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.container, PhotoBingoFragment.newInstance(cardMode));
        trans.commit();
    }

    @Override
    public void onDismissShare() {
        // Goes back to the landing screen but leaves the saved-card flag as it is.
        restartToLanding();
    }

    @Override
    public void onNewBoard() {
        // Clearing the flag first means a later fresh onCreate shows the landing screen instead of
        // reopening the board.
        PreferencesFactory.getActivePhotoBingoPreferences().putBingoBoolean(PhotoBingoFragment.PREF_CARD_SAVED, false);
        restartToLanding();
    }

    @Override
    public void onExitBoard() {
        // Starts the app's landing activity; this activity is not finished here, so it stays on
        // the back stack.
        Intent intent = LandingActivity.createIntent(this);
        startActivity(intent);
    }

    /**
     * Uses replace rather than add, so the current board is removed from the container.
     */
    protected void restartToLanding() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.container, PhotoBingoLandingFragment.newInstance());
        trans.commit();
    }

}
