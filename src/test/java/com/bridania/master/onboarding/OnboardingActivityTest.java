/*
 * Drives OnboardingActivity through Robolectric. open() builds and shows it, and click() presses a
 * view and drains the main looper so page changes and fragment work finish before the asserts.
 * Each test ends with the activity finishing, the onboarding-complete flag set, and a started
 * activity whose class name comes from the launch_onboarding_finish string. The tests cover
 * walking all three pages and the location page's accept button with the permission refused,
 * already granted, or the toggle turned off.
 */
package com.bridania.master.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import com.bridania.master.AppHost;
import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.view.FestToggle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

    private OnboardingActivity mActivity;

    @Before
    public void setUp() {
        // App 101 is made active before any activity is built, so the settings the tests put under
        // app_101 apply.
        PreferencesFactory.getGlobalPreferences().putActiveAppId(101);
    }

    private void open() {
        mActivity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private void click(int viewId) {
        mActivity.findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
    }

    private LocationSetupFragment locationPage() {
        // Returns the location page among the attached fragments, or null when it is not attached.
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LocationSetupFragment) {
                return (LocationSetupFragment) fragment;
            }
        }
        return null;
    }

    private void assertFinishedOnboarding() {
        assertTrue(mActivity.isFinishing());
        assertTrue(PreferencesFactory.getGlobalPreferences().isOnboardingComplete());
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        // The next screen is named by a string resource, so the check compares class names rather
        // than classes.
        assertEquals(mActivity.getString(R.string.launch_onboarding_finish), next.getComponent().getClassName());
    }

    @Test
    public void walksItsPagesAndFinishesIntoTheOnboardingFinishScreen() {
        // With these two settings the onboarding shows three pages, which the next assert expects.
        AppHost.putSetting("app_101", "SpotifyClientId", "sample-spotify-client");
        AppHost.putSetting("app_101", "OnboardingFormEnabled", "true");
        open();
        assertEquals(3, mActivity.getAdapter().getCount());

        // Declining location moves to page 1 and skip moves to page 2. Only the last page's button
        // finishes the onboarding.
        click(R.id.location_disable_btn);
        assertEquals(1, mActivity.getCurrentPage());
        click(R.id.skip_button);
        assertEquals(2, mActivity.getCurrentPage());
        assertFalse(mActivity.isFinishing());

        click(R.id.spotify_next_btn);
        assertFinishedOnboarding();
    }

    @Test
    public void acceptAsksForTheLocationPermissionAndMovesOnWhenRefused() {
        open();
        FestToggle toggle = mActivity.findViewById(R.id.location_toggle);
        // The toggle starts checked, which is why accept requests the permission.
        assertTrue(toggle.isChecked());

        click(R.id.location_accept_btn);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(mActivity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(mActivity.isFinishing());

        // The refusal is delivered straight to the page. It unchecks the toggle, shows the denied
        // toast and still finishes the onboarding.
        locationPage().onRequestPermissionsResult(123, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(toggle.isChecked());
        assertEquals(mActivity.getString(R.string.location_permission_denied), ShadowToast.getTextOfLatestToast());
        assertFinishedOnboarding();
    }

    @Test
    public void acceptWithThePermissionOrWithTheToggleOffMovesOnWithoutAsking() {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        click(R.id.location_accept_btn);
        // The permission was granted up front, so accept finishes without making a request.
        assertNull(shadowOf(mActivity).getLastRequestedPermission());
        assertFinishedOnboarding();

        // The same application is reused for the second open, so the grant is revoked first.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        // Turning the toggle off lets accept finish without asking, even though the permission is
        // denied.
        click(R.id.location_toggle);
        assertFalse(((FestToggle) mActivity.findViewById(R.id.location_toggle)).isChecked());
        click(R.id.location_accept_btn);
        assertNull(shadowOf(mActivity).getLastRequestedPermission());
        assertFinishedOnboarding();
    }
}
