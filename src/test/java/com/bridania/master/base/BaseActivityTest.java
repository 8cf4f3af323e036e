/*
 * Robolectric tests of BaseActivity behaviour, seen through LandingActivity and the screens it
 * opens. They cover menu entries routed to NothingHereYetActivity, an entry that starts nothing
 * when its activity is missing from the package, lineup filters handed over as id arrays, the
 * launcher-name extra, the CoLocator token post and the health-check dialog. The tests reuse tap,
 * find and landing from LandingActivityTest. Most check the intent a tapped entry asked to start;
 * a target screen is built from that intent only when its own state must be checked.
 */
package com.bridania.master.base;

import static com.bridania.master.LandingActivityTest.find;
import static com.bridania.master.LandingActivityTest.landing;
import static com.bridania.master.LandingActivityTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.general.NothingHereYetActivity;
import com.bridania.master.healthcheck.HealthCheckFragment;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.lineup.partner.PartnersActivity;
import com.bridania.master.preferences.PreferencesFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Returns a bare view whose string tag is read by the click handlers, which the tests call
     * directly with it.
     */
    private static View tagged(BaseActivity activity, String tag) {
        View view = new View(activity);
        view.setTag(tag);
        return view;
    }

    @Test
    public void retailEntriesOpenNothingHereYetWithoutCategories() {
        LandingActivity landing = landing();
        // In the sample data none of these entries has categories, so each opens the placeholder
        // screen.
        for (String entry : new String[]{"Food & Drink", "Shops", "Essentials"}) {
            Intent next = tap(landing, landing.findViewById(R.id.content_frame), entry);
            assertEquals(NothingHereYetActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void partnersDoesNothingInABuildWithoutThem() {
        LandingActivity landing = landing();
        // Removing the component from the shadow package manager leaves PartnersActivity
        // unresolvable, so the tap starts nothing and tap returns null.
        shadowOf(landing.getPackageManager()).removeActivity(new ComponentName(landing, PartnersActivity.class));
        assertNull(tap(landing, landing.findViewById(R.id.content_frame), "Partners"));
    }

    @Test
    public void faqWithoutFaqsSaysNothingHereYetUnderTheFaqTitle() {
        LandingActivity landing = landing();
        Intent next = tap(landing, landing.findViewById(R.id.content_frame), "FAQ");
        assertEquals(NothingHereYetActivity.class.getName(), next.getComponent().getClassName());

        // The placeholder is built from the tapped entry's intent, so the title it shows is the
        // one that intent carried.
        NothingHereYetActivity nothing = Robolectric.buildActivity(NothingHereYetActivity.class, next).setup().get();
        assertEquals("FAQ", nothing.getTitle().toString());
        assertNotNull(find(nothing.findViewById(R.id.content_frame), "Nothing here yet."));
        // The placeholder screen keeps its left drawer locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, nothing.getDrawerLayout().getDrawerLockMode(Gravity.LEFT));
    }

    @Test
    public void lineupWithoutFilterHandsItsTagAsAnIdArray() {
        LandingActivity landing = landing();
        // The tag "7" is parsed into the filter id array {7}, which the built lineup screen
        // returns from getFilterIds.
        landing.onClickLineupNoFilter(tagged(landing, "7"));
        Intent next = shadowOf(landing).getNextStartedActivity();
        // The default of false makes a missing extra fail the assertion.
        assertTrue(next.getBooleanExtra("hide_filter_spinner", false));

        LineupTabActivity lineup = Robolectric.buildActivity(LineupTabActivity.class, next).setup().get();
        assertArrayEquals(new long[]{7}, lineup.getFilterIds());
    }

    @Test
    public void lineupEntryOfTheOpenFilterOnlyClosesTheMenu() {
        LandingActivity landing = landing();
        LineupTabActivity lineup = Robolectric.buildActivity(LineupTabActivity.class,
            LineupTabActivity.createIntent(landing, new long[]{2, 3}, "Lineup")).setup().get();
        assertEquals("Lineup", lineup.getTitle().toString());

        // The tag "2,3" names the filter the lineup was opened with, so nothing starts. The tag
        // "4" differs and starts a lineup filtered to {4}.
        lineup.onClickLineup(tagged(lineup, "2,3"));
        assertNull(shadowOf(lineup).getNextStartedActivity());
        lineup.onClickLineup(tagged(lineup, "4"));
        assertArrayEquals(new long[]{4}, shadowOf(lineup).getNextStartedActivity().getLongArrayExtra("event_type_filter_ids"));
    }

    @Test
    public void startedScreensCarryTheLaunchersName() {
        LandingActivity landing = landing();
        Intent next = tap(landing, landing.findViewById(R.id.content_frame), "Weather");
        // The extra holds the simple class name of the screen that started the next one.
        assertEquals("LandingActivity", next.getStringExtra(BaseActivity.STARTING_ACTIVITY_TAG));
    }

    @Test
    public void theCoLocatorEndpointIsPostedWhenTheAppHasAKey() throws Exception {
        // A registration id is set first, so only the app's CoLocator key decides whether the
        // token is posted.
        PreferencesFactory.getGCMPreferences().setRegistrationId("token");
        landing();
        assertFalse(PreferencesFactory.getActiveAppPreferences().didPostTokenToCoLocator());

        PreferencesFactory.getActiveAppPreferences().storeSettings(new JSONObject("{\"CoLocatorAppKey\":\"key\"}"));
        // A second landing screen is built after the key is stored, because the check is made
        // while a screen is being created.
        landing();
        assertTrue(PreferencesFactory.getActiveAppPreferences().didPostTokenToCoLocator());
    }

    @Test
    public void healthCheckShowsWhenOnSiteAlertsLackLocation() throws Exception {
        // On-site alerts are turned on in both cases; only ProximityFrameworkEnabled differs
        // between the two landing screens.
        PreferencesFactory.getGlobalPreferences().setOnSiteNotificationsEnabled(true);
        LandingActivity without = landing();
        assertNull(without.getSupportFragmentManager().findFragmentByTag(HealthCheckFragment.TAG));

        PreferencesFactory.getActiveAppPreferences().storeSettings(new JSONObject("{\"ProximityFrameworkEnabled\":true}"));
        LandingActivity with = landing();
        DialogFragment healthCheck = (DialogFragment) with.getSupportFragmentManager().findFragmentByTag(HealthCheckFragment.TAG);
        // The fragment's dialog is cast to an AlertDialog so its shadow can return the message
        // text.
        CharSequence message = shadowOf((AlertDialog) healthCheck.getDialog()).getMessage();
        assertTrue(message.toString().contains("location services"));
    }
}
