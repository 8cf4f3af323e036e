/*
 * Tests the settings screen: the temperature unit, resetting the track, updating data through
 * PackageService, resetting map data, the schedule-sync answers from a local HttpServer, and the
 * Facebook and Spotify login rows. open builds SettingsActivity, runs the services it started and
 * idles the main looper. The click and confirm helpers idle again after each action, so every
 * assertion sees the result of the step before it. Dialog checks always act on the latest
 * AlertDialog.
 */
package com.bridania.master.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.R;
import com.bridania.master.categories.CategoryListActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.packager.PackageService;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * The activity built by open; click finds views in it, so open must run first.
     */
    private SettingsActivity mActivity;

    @Before
    public void setUp() throws Exception {
        AppHost.pointAppAtStubServer();
        PreferencesFactory.getGlobalPreferences().putActiveAppId(101);
    }

    private void open() {
        // setup() takes the activity through create, start and resume; started services then run
        // and posted main-looper work is drained.
        mActivity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppHost.runStartedServices();
        ShadowLooper.idleMainLooper();
    }

    private void click(int viewId) {
        mActivity.findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog dialog() {
        // The latest AlertDialog, which is the one the last click opened.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theTemperatureUnitIsStoredForTheWeather() {
        open();
        click(R.id.settings_tempature_button);
        // Item 0 stores a non-Celsius unit and item 1 stores Celsius.
        shadowOf(dialog()).clickOnItem(0);
        assertFalse(PreferencesFactory.getGlobalPreferences().isWeatherCelsius());
        shadowOf(dialog()).clickOnItem(1);
        assertTrue(PreferencesFactory.getGlobalPreferences().isWeatherCelsius());
    }

    @Test
    public void resetTrackClearsOnboardingAndOpensTheTrackPicker() {
        AppHost.putSetting("app_101", "TrackScheduleEnabled", "true");
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        open();
        // With TrackScheduleEnabled stored, the reset-track row is visible.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.settings_reset_track).getVisibility());

        click(R.id.settings_reset_track_button);
        // Confirming clears onboarding and starts CategoryListActivity with
        // FLAG_ACTIVITY_CLEAR_TASK, so the task is cleared.
        confirm();
        assertFalse(PreferencesFactory.getGlobalPreferences().isOnboardingComplete());
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(CategoryListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void updateDataDownloadsTheSettingsAndTheFinishedDownloadRefreshesTheScreen() {
        // DownloadSettingsOnly makes the update start PackageService with APP_ID 101 and
        // DOWNLOAD_SETTINGS_ONLY true.
        AppHost.putSetting(GlobalPreferences.BUILD_CONFIG, "DownloadSettingsOnly", "true");
        open();
        View progress = mActivity.findViewById(R.id.progress_bar);

        click(R.id.settings_new_update_data);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // peekNextStartedService leaves the intent queued, so the service can still run
        // afterwards.
        Intent download = shadowOf(AppHost.app()).peekNextStartedService();
        assertEquals(PackageService.class.getName(), download.getComponent().getClassName());
        assertEquals(101, download.getIntExtra("APP_ID", 0));
        assertTrue(download.getBooleanExtra("DOWNLOAD_SETTINGS_ONLY", false));

        // When the download finishes, the progress bar is gone and app 101's preferences report
        // showResetMap.
        assertTrue(AppHost.runUntil(() -> progress.getVisibility() == View.GONE, 10000));
        assertTrue(PreferencesFactory.getAppPreferences(101).showResetMap());
    }

    @Test
    public void resetMapDataDeletesTheSavedPinsAndMapFiles() throws Exception {
        Database app = DatabaseFactory.getAppDatabase(101);
        // A saved pin row and a tile file exist before the reset, so both deletions can be seen.
        app.execSQL("INSERT INTO SavedPin (SavedPinId) VALUES (1)");
        File tiles = new File(AppHost.app().getFilesDir(), "map_tiles/101");
        tiles.mkdirs();
        assertTrue(new File(tiles, "1.png").createNewFile());
        open();

        click(R.id.settings_new_reset_map_data);
        confirm();
        try (android.database.Cursor pins = app.rawQuery("SELECT * FROM SavedPin", null)) {
            assertEquals(0, pins.getCount());
        }
        // The map_tiles/101 directory remains, but it is empty.
        assertEquals(0, tiles.list().length);
    }

    @Test
    public void eachSyncAnswerLeadsToItsDialogOrMessage() throws Exception {
        // A one-element array lets the handler lambda read a status the test changes later; each
        // schedule request gets that status and an empty Scheduled list.
        int[] status = {500};
        HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/api/App.svc/schedule", exchange -> {
            byte[] body = "{\"Scheduled\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status[0], body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Binding to port 0 picks a free port, and ServerHost points the app at it.
        AppHost.putSetting(GlobalPreferences.BUILD_CONFIG, "ServerHost", "http://localhost:" + server.getAddress().getPort());
        try {
            open();
            TextView button = mActivity.findViewById(R.id.settings_schedule_syncing_button);
            // The first answer is 500, which leads to the retry-sync dialog.
            logInAndSync();
            awaitDialog(R.string.sync_retry_sync);

            // Retrying with status 200 succeeds, and the button turns to Log out.
            status[0] = 200;
            confirm();
            assertTrue(AppHost.runUntil(() -> button.getText().toString().equals("Log out"), 10000));

            // Clicking while logged in logs out; a 401 on the next login leads to the retry-login
            // dialog.
            status[0] = 401;
            click(R.id.settings_schedule_syncing_button);
            assertEquals("Log in", button.getText().toString());
            logInAndSync();
            awaitDialog(R.string.sync_retry_login);
            // a refused login is not kept: trying again asks for it again, and cancelling leaves sync logged out
            confirm();
            assertEquals(mActivity.getString(R.string.sync_login_title), shadowOf(dialog()).getTitle().toString());
            dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertFalse(PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn());
            assertEquals("Log in", button.getText().toString());
        } finally {
            // Stopping in finally keeps the server from staying up after a failed assertion.
            server.stop(0);
        }
    }

    @Test
    public void theFacebookAndSpotifyLoginScreensSignInAndSettingsShowsLogOut() {
        // With both client ids and ShowFacebookLogin stored, tapping each Log in and following its
        // login screen leaves both settings rows showing Log out.
        AppHost.putSetting("app_101", "FacebookAppId", "sample-facebook-app");
        AppHost.putSetting("app_101", "ShowFacebookLogin", "true");
        AppHost.putSetting("app_101", "SpotifyClientId", "bridania-festival");
        Activity settings = AppHost.start(SettingsActivity.createIntent(AppHost.app()));
        assertTrue(AppHost.tap("Facebook>Log in"));
        AppHost.follow();
        assertTrue(AppHost.tap("Spotify>Log in"));
        AppHost.follow();
        assertEquals("Log out", ((TextView) settings.findViewById(R.id.settings_new_facebook_custom_login)).getText().toString());
        assertEquals("Log out", ((TextView) settings.findViewById(R.id.settings_spotify_login)).getText().toString());
    }

    private void logInAndSync() {
        // Opens the sync login dialog, fills in the user name and password, and confirms, which
        // sends the schedule request.
        click(R.id.settings_schedule_syncing_button);
        ((EditText) dialog().findViewById(R.id.sync_username)).setText("fan");
        ((EditText) dialog().findViewById(R.id.sync_password)).setText("secret");
        confirm();
    }

    private void awaitDialog(int messageId) {
        // Waits until the latest dialog is showing with the message of the given string resource.
        String message = mActivity.getString(messageId);
        assertTrue(AppHost.runUntil(() -> dialog().isShowing()
                && message.equals(shadowOf(dialog()).getMessage().toString()), 10000));
    }
}
