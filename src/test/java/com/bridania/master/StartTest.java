/*
 * Robolectric tests of app start-up. They cover the launcher-to-landing path, the splash screen's
 * choice of next screen, resets when a promoter's app changes, background re-sync, package
 * download, on-demand item fetches and citizen sign-in. setUp points the app at a StubServer
 * before each test. Tests drive the app mostly through global and per-app preferences and the app
 * databases. Results are read back from the server's recorded requests, from database rows and
 * from the intents the shadow application recorded. Asynchronous work is awaited through
 * AppHost.runUntil with a limit of 10000, while launch checks read the next started activity or
 * service directly.
 */
package com.bridania.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.api.FestModel;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.News;
import com.bridania.master.packager.PackageBroadcastManager;
import com.bridania.master.packager.PackageService;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.push.gcm.GCMUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * BUILD names the build-config preferences file that AppHost.putSetting writes to.
     */
    private static final String BUILD = GlobalPreferences.BUILD_CONFIG;

    private StubServer mServer;
    private GlobalPreferences mGlobal;

    @Before
    public void setUp() throws Exception {
        // The server is kept so tests can read the registrations, push tokens and CoLocator keys
        // it recorded.
        mServer = AppHost.pointAppAtStubServer();
        mGlobal = PreferencesFactory.getGlobalPreferences();
    }

    @Test
    public void startsFromTheLauncherDownloadsTheFestivalAndLands() {
        mGlobal.putActiveAppId(101);
        mGlobal.setOnboardingCompleted(true);
        // The CoLocator key count is taken before launch, so the later check passes only on a
        // connection made by this start.
        int coLocatorConnections = mServer.coLocator.appKeys.size();
        // Registrations are cleared, so the wait below is satisfied only by a registration sent
        // during this launch.
        mServer.registrations.clear();

        AppHost.start(AppHost.launcher());
        AppHost.follow();

        assertEquals(AppHost.app().getString(R.string.launch_landing_activity), AppHost.current().getClass().getName());
        // News item 2 of app 101 is in the database only after the launch has downloaded and
        // stored that app's package.
        assertEquals("Gates open at noon", newsTitle(101, 2));
        AppPreferences festival = PreferencesFactory.getAppPreferences(101);
        assertFalse(festival.isFirstRun());
        // The downloaded settings of app 101 give a splash time of 1500. The settings-only
        // download of app 102 stores 1000.
        assertEquals(1500, festival.getSplashDisplayTime());
        assertTrue(CitizenManager.hasCitizenPermission("FACEBOOK_ENABLED"));
        // With Play services: the device's push registration
        assertTrue(AppHost.runUntil(() -> mServer.registrations.containsKey("101"), 10000));
        // The registration body must carry the device's current token as the JSON pair
        // "token":"<id>".
        assertTrue(mServer.registrations.get("101").contains("\"token\":\"" + GCMUtils.getRegistrationId() + "\""));
        // With proximity on: the presence configuration and the CoLocator connection
        assertTrue(AppHost.runUntil(() -> festival.getPresenceConfiguration() != null
                && mServer.coLocator.appKeys.size() > coLocatorConnections, 10000));
    }

    // Splash

    @Test
    public void theSplashPicksTheScreenAfterIt() {
        // nextScreen asks getLaunchIntent directly, so each case reads the choice without
        // launching anything. Settings build up from case to case, so the order of these steps
        // matters.
        mGlobal.putActiveAppId(101);
        String landing = AppHost.app().getString(R.string.launch_landing_activity);

        mGlobal.setOnboardingCompleted(true);
        assertEquals(landing, nextScreen());

        mGlobal.setOnboardingCompleted(false);
        AppHost.putSetting("app_101", "TrackScheduleEnabled", "true");
        // Onboarding is not complete and the track schedule is on, so the splash picks the
        // category list.
        assertEquals("com.bridania.master.categories.CategoryListActivity", nextScreen());

        AppHost.putSetting("app_101", "TrackScheduleEnabled", "false");
        AppHost.putSetting(BUILD, "OnboardingEnabled", "false");
        // With onboarding disabled in the build config, the landing screen is picked even though
        // onboarding was never completed.
        assertEquals(landing, nextScreen());

        AppHost.putSetting(BUILD, "AppMode", "FEST_PROMOTER");
        mGlobal.setOnboardingCompleted(true);
        // In promoter mode with onboarding complete, the splash picks the onboarding-finish screen
        // instead of the landing screen.
        assertEquals(AppHost.app().getString(R.string.launch_onboarding_finish), nextScreen());
    }

    @Test
    public void aPromoterWhoseMasterAppChangedResetsItsData() {
        AppHost.putSetting(BUILD, "AppMode", "FEST_PROMOTER");
        // The master app 102 differs from the last master 101 stored in setLastMasterAppId, which
        // triggers the reset.
        AppHost.putSetting(BUILD, "MasterAppId", "102");
        mGlobal.setLastMasterAppId(101);
        mGlobal.putActiveAppId(101);
        mGlobal.setOnboardingCompleted(true);
        // This stale row in app 101's database must be gone after the reset.
        DatabaseFactory.getAppDatabase(101).execSQL("INSERT INTO News (NewsId, NewsTitle) VALUES (7, 'old')");

        AppHost.start(AppHost.launcher());

        assertEquals(SplashAppActivity.class.getName(), startedActivity());
        assertNull(newsTitle(101, 7));
        assertFalse(mGlobal.isOnboardingComplete());
        assertEquals(102, mGlobal.getActiveAppId());
        assertEquals(102, mGlobal.getLastMasterAppId());
    }

    @Test
    public void aPromoterPastOnboardingDownloadsItsMasterAppToo() {
        AppHost.putSetting(BUILD, "AppMode", "FEST_PROMOTER");
        // The last master is 101 and the active app is 102: launch should start a download for 101
        // while keeping 102 active.
        mGlobal.setLastMasterAppId(101);
        mGlobal.putActiveAppId(102);
        mGlobal.setOnboardingCompleted(true);

        AppHost.start(AppHost.launcher());

        // The first recorded service start carries APP_ID 101. The default 0 makes a missing extra
        // fail the assertion.
        assertEquals(101, shadowOf(AppHost.app()).getNextStartedService().getIntExtra("APP_ID", 0));
        assertEquals(SplashAppActivity.class.getName(), startedActivity());
        assertEquals(102, mGlobal.getActiveAppId());
        assertTrue(mGlobal.isOnboardingComplete());
    }

    @Test
    public void anAppSwitchedIntoByAPromoterStartsAfresh() throws Exception {
        // With the build's default settings, a launch with active app 102 switches to app 101,
        // clears onboarding and empties the cache directory.
        mGlobal.putActiveAppId(102);
        mGlobal.setOnboardingCompleted(true);
        File cached = new File(AppHost.app().getCacheDir(), "old");
        assertTrue(cached.createNewFile());

        AppHost.start(AppHost.launcher());

        assertEquals(SplashAppActivity.class.getName(), startedActivity());
        assertEquals(101, mGlobal.getActiveAppId());
        assertFalse(mGlobal.isOnboardingComplete());
        assertFalse(cached.exists());
    }

    // Background re-sync

    @Test
    public void threeSecondsInTheBackgroundMarkASync() throws Exception {
        // The lifecycle callbacks are called directly with a plain Activity, so the background
        // timer is tested without building real screens.
        MyApplication application = (MyApplication) AppHost.app();
        Activity screen = new Activity();
        mGlobal.putActiveAppId(101);

        application.lifecycleCallbacks.onActivityPaused(screen);
        // A 1000 ms pause is under the three-second mark, so resuming starts no service.
        Thread.sleep(1000);
        application.lifecycleCallbacks.onActivityResumed(screen);
        assertNull(shadowOf(application).getNextStartedService());

        application.lifecycleCallbacks.onActivityPaused(screen);
        // 3300 ms passes three seconds with a margin, and packageSyncPending is already set while
        // still paused. These real sleeps make the test take over four seconds.
        Thread.sleep(3300);
        assertTrue(application.packageSyncPending);
        application.lifecycleCallbacks.onActivityResumed(screen);
        Intent sync = shadowOf(application).getNextStartedService();
        assertEquals(101, sync.getIntExtra("APP_ID", 0));
        // The default of true makes a missing extra fail the assertion.
        assertFalse(sync.getBooleanExtra("DOWNLOAD_SETTINGS_ONLY", true));
    }

    // Package download

    @Test
    public void aSettingsOnlyDownloadLeavesThePackageAlone() {
        // A settings-only download of app 102 stores its splash time of 1000 and clears first run,
        // but leaves news 2001 out of the database.
        assertTrue(download(102, true));
        AppPreferences tour = PreferencesFactory.getAppPreferences(102);
        assertEquals(1000, tour.getSplashDisplayTime());
        assertFalse(tour.isFirstRun());
        assertNull(newsTitle(102, 2001));
    }

    @Test
    public void aFailedDownloadStillFinishesButKeepsTheFirstRun() {
        // For app 999 the finish broadcast still arrives, so download returns true, yet the
        // first-run flag stays set.
        assertTrue(download(999, false));
        assertTrue(PreferencesFactory.getAppPreferences(999).isFirstRun());
    }

    @Test
    public void anItemNotOnTheDeviceIsFetchedFromTheContentServer() {
        mGlobal.putActiveAppId(101);
        // Item 2 is fetched from the server and also saved to app 101's database. The unknown id
        // 404 yields a null item.
        assertEquals("Gates open at noon", ((News) fetch("news", 2)).getTitle());
        assertEquals("Gates open at noon", newsTitle(101, 2));
        assertNull(fetch("news", 404));
    }

    private static FestModel fetch(String model, long id) {
        // One-element arrays let the callback write results, since a lambda may capture only
        // effectively final locals.
        FestModel[] fetched = new FestModel[1];
        boolean[] done = new boolean[1];
        FestApiClient.getInstance().fetchAndSaveItem(model, id, 101, item -> {
            fetched[0] = item;
            done[0] = true;
        });
        // The result of runUntil is ignored: if the callback never runs, fetched[0] stays null,
        // the same as an item not found.
        AppHost.runUntil(() -> done[0], 10000);
        return fetched[0];
    }

    // Citizen

    @Test
    public void citizenSignsInWithTheAppsTokenAndPostsThePushTokenOnce() {
        mGlobal.putActiveAppId(101);
        // An app token other than app-token-101 makes loginIfNeeded call onError.
        assertEquals("error", citizenLogin("not-the-token"));
        assertEquals("complete", citizenLogin("app-token-101"));
        assertFalse(CitizenManager.hasCitizenPermission("NO_SUCH_PERMISSION"));

        CitizenManager.postPushToken("push-token-1");
        AppPreferences festival = PreferencesFactory.getActiveAppPreferences();
        assertTrue(AppHost.runUntil(festival::postedPushTokenToCitizen, 10000));
        // The server records the push token under the citizen's user id, and the preference flag
        // is set only once the post has gone through.
        assertEquals("push-token-1", mServer.pushTokens.get(CitizenManager.getCitizenUserId()));
    }

    private static String citizenLogin(String appToken) {
        String[] result = new String[1];
        // initialize runs before each login, so each call of citizenLogin signs in with its own
        // app token.
        CitizenManager.initialize("fest-101", appToken, "device", () -> { });
        CitizenManager.loginIfNeeded(new CitizenManager.OnCompleteListener() {
            @Override
            public void onComplete() {
                result[0] = "complete";
            }

            @Override
            public void onError() {
                result[0] = "error";
            }
        });
        // result[0] stays null if neither callback fires before the limit.
        AppHost.runUntil(() -> result[0] != null, 10000);
        return result[0];
    }

    private static boolean download(int appId, boolean settingsOnly) {
        boolean[] finished = new boolean[1];
        // The listener is registered before the work is enqueued, so a quick finish broadcast is
        // not missed.
        PackageBroadcastManager broadcasts = new PackageBroadcastManager(AppHost.app(), () -> finished[0] = true);
        broadcasts.register();
        PackageService.enqueueWork(AppHost.app(), new Intent(AppHost.app(), PackageService.class)
                .putExtra("APP_ID", appId).putExtra("DOWNLOAD_SETTINGS_ONLY", settingsOnly));
        // True only when the finish broadcast arrives within the limit, whether or not the
        // download itself succeeded.
        return AppHost.runUntil(() -> finished[0], 10000);
    }

    private static String nextScreen() {
        // An empty Intent is passed, so no extras sway the splash screen's choice.
        return SplashAppActivity.getLaunchIntent(AppHost.app(), new Intent()).getComponent().getClassName();
    }

    private static String startedActivity() {
        // This throws if nothing was started, and it consumes the recorded intent.
        return shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName();
    }

    private static String newsTitle(int appId, long newsId) {
        try (Cursor cursor = DatabaseFactory.getAppDatabase(appId)
                .rawQuery("SELECT NewsTitle FROM News WHERE NewsId = ?", new String[]{String.valueOf(newsId)})) {
            // Null when no row has that id. try-with-resources closes the cursor on both paths.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
