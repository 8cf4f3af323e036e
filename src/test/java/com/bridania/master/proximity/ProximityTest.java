/*
 * Tests the proximity client and manager against the stub server. Before every test, app 101's
 * proximity settings are read from a stub JSON file into the active app preferences. Callbacks
 * write into one-element arrays, which AppHost.runUntil polls until the asynchronous calls finish.
 * The tests cover the configuration fetch and its ETag, saving failed presence logs to files and
 * reposting them, fetching live messages by reaction id, and the landing screen's health check
 * when Bluetooth is off.
 */
package com.bridania.master.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;

import androidx.fragment.app.DialogFragment;

import com.bridania.master.AppHost;
import com.bridania.master.LandingActivity;
import com.bridania.master.LandingActivityTest;
import com.bridania.master.healthcheck.HealthCheckFragment;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.proximity.network.ProximityClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProximityTest {

    private StubServer mServer;
    private AppPreferences mPrefs;

    @Before
    public void setUp() throws Exception {
        // The server is kept so tests can take its presence endpoint down or make it answer with
        // an error.
        mServer = AppHost.pointAppAtStubServer();
        AppHost.putSetting("global", "ActiveAppId", "101");
        mPrefs = PreferencesFactory.getActiveAppPreferences();
        // Settings are stored straight from the stub file, so the proximity settings exist without
        // a download.
        mPrefs.storeSettings(new JSONObject(new String(Files.readAllBytes(new File("stubs/data/101/settings-proximity.json").toPath()))));
    }

    private static String[] failedLogs() {
        // Lists files in the app's files directory whose names start with failed_presence_logs.
        return AppHost.app().getFilesDir().list((dir, name) -> name.startsWith("failed_presence_logs"));
    }

    @Test
    public void configurationIsFetchedOnceThenAnsweredNotModified() throws Exception {
        ProximityManager.init(AppHost.app());
        // init starts the first fetch, and the test waits until it stores a configuration and an
        // ETag.
        assertTrue(AppHost.runUntil(() -> mPrefs.getPresenceConfiguration() != null, 10000));
        assertTrue(mPrefs.getPresenceConfiguration().contains("Main stage"));
        assertNotNull(mPrefs.getPresenceConfigurationEtag());

        // 0 means no answer yet. onSuccess records 200 so that success can be told apart from
        // failure codes.
        int[] failure = {0};
        ProximityClient.getProximity(new ProximityClient.ProximityResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                failure[0] = 200;
            }

            @Override
            public void onFailure(int responseCode, String errorJson, JSONObject object) {
                failure[0] = responseCode;
            }
        });
        assertTrue(AppHost.runUntil(() -> failure[0] != 0, 10000));
        // The second request sends the stored ETag. The client reports the 304 through onFailure
        // with code -1.
        assertEquals("the stored ETag is answered 304", -1, failure[0]);
    }

    @Test
    public void failedLogIsSavedThenRepostedAndDeleted() throws Exception {
        Rule rule = Rule.fromJson(new JSONObject().put("id", 1).put("name", "Main stage"));
        boolean[] done = {false};
        ProximityClient.ProximityResponseCallback callback = new ProximityClient.ProximityResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                done[0] = true;
            }

            @Override
            public void onFailure(int responseCode, String errorJson, JSONObject object) {
                done[0] = true;
            }
        };
        // The first post meets a down endpoint and the second a 500. Each failure must leave its
        // own file, which gives the two files checked below.
        mServer.presenceDown = true;
        try {
            ProximityClient.postLogs("rule", rule.name, new ArrayList<>(List.of(rule)), new ArrayList<Reaction>(),
                new ArrayList<Group>(), null, callback);
            assertTrue(AppHost.runUntil(() -> done[0], 10000));
            mServer.presenceDown = false;
            mServer.presenceError = 500;
            done[0] = false;
            ProximityClient.postLogs("rule", rule.name, new ArrayList<>(List.of(rule)), new ArrayList<Reaction>(),
                new ArrayList<Group>(), null, callback);
            assertTrue(AppHost.runUntil(() -> done[0], 10000));
        } finally {
            mServer.presenceDown = false;
            mServer.presenceError = 0;
        }
        assertEquals(2, failedLogs().length);

        // The server's current log count is the index where the reposted log will land.
        int posted = mServer.presenceLogs.size();
        ProximityClient.postFailedLogs();
        // Each file is deleted once its log is reposted.
        assertTrue(AppHost.runUntil(() -> failedLogs().length == 0, 10000));
        assertTrue(mServer.presenceLogs.get(posted).contains("\"id\":1"));
    }

    @Test
    public void liveMessageIsParsedAndAMissingOneFails() {
        Reaction[] result = new Reaction[2];
        boolean[] missing = {false};
        // Both tasks run concurrently. Id 100 must fill result with the live message, and id 101
        // must end in onFailure.
        for (long id : new long[] {100, 101}) {
            Reaction reaction = new Reaction();
            reaction.id = id;
            new ProximityClient.LiveMsgRetrieverTask(new ProximityClient.LiveMsgRetrieverTask.LiveMsgRetrieverCallback() {
                @Override
                public void onSuccess(Reaction live) {
                    result[0] = live;
                }

                @Override
                public void onFailure() {
                    missing[0] = true;
                }
            }).execute(reaction);
        }
        assertTrue(AppHost.runUntil(() -> result[0] != null && missing[0], 10000));
        assertEquals(100, result[0].id);
        assertEquals("The headliner starts in 10 minutes!", result[0].message);
    }

    @Test
    public void healthCheckShowsWhenBluetoothIsOffAndProximityIsOn() {
        // On-site notifications are on, location is granted and GPS is enabled, so Bluetooth being
        // off is the only problem left to report.
        PreferencesFactory.getGlobalPreferences().setOnSiteNotificationsEnabled(true);
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(AppHost.app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        LandingActivity landing = LandingActivityTest.landing();
        DialogFragment healthCheck = (DialogFragment) landing.getSupportFragmentManager().findFragmentByTag(HealthCheckFragment.TAG);
        // The message must name Bluetooth and must not mention location.
        String message = shadowOf((AlertDialog) healthCheck.getDialog()).getMessage().toString();
        assertTrue(message.contains("Bluetooth"));
        assertFalse(message.contains("location"));
    }
}
