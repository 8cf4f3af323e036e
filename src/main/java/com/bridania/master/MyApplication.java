/*
 * Sets up process-wide services when the application starts: the native SQLite library, the
 * database and preference layers, Firebase and analytics, plus Lokalise translations and Parse
 * when configured. It registers lifecycle callbacks that read and write the packageSyncPending
 * flag and the timer fields below, so sync state is kept across all activities.
 */
package com.bridania.master;

import android.app.Application;

import co.lokalise.android.sdk.LokaliseSDK;

import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.util.ContextHelper;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.parse.Parse;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.Timer;
import java.util.TimerTask;

public abstract class MyApplication extends Application {
    private static final String TAG = "MyApplication";

    static {
        // Runs once when the class loads, before onCreate, so the native library is loaded before
        // any database is opened.
        System.loadLibrary("sqliteX");
    }

    /**
     * Package-private so MyApplicationLifecycleCallbacks can use them; the timer and task are
     * replaced on each activity pause and cancelled on each resume.
     */
    boolean packageSyncPending = false;
    Timer timer;
    TimerTask timerTask;
    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new MyApplicationLifecycleCallbacks(this);

    @Override
    public void onCreate() {
        super.onCreate();

        this.packageSyncPending = false;
        this.registerActivityLifecycleCallbacks(lifecycleCallbacks);

        ContextHelper.setApplicationContext(this);

        FlowManager.init(new FlowConfig.Builder(this).openDatabasesOnInit(true).build());

        DatabaseFactory.init(this);
        // PreferencesFactory must be initialized before the getActiveAppPreferences calls below,
        // which read the Firebase, Lokalise and Parse settings.
        PreferencesFactory.init(this);

        // Firebase is initialized with explicit options taken from the active app preferences
        String appId = PreferencesFactory.getActiveAppPreferences().getFirebaseAppIdAndroid();
        FirebaseOptions firebaseOptions = new FirebaseOptions.Builder()
                .setApplicationId(appId)
                .build();
        FirebaseApp.initializeApp(this, firebaseOptions);

        AnalyticsManagerVersion4.initAnalytics(this);

        // Lokalise translations: only initialize if they are present
        String lokaliseProjectId = PreferencesFactory.getActiveAppPreferences().getLokaliseProjectId();
        String lokaliseApiToken = PreferencesFactory.getActiveAppPreferences().getLokaliseApiToken();

        if (lokaliseProjectId != null && !lokaliseProjectId.isEmpty() && lokaliseApiToken != null &&
                !lokaliseApiToken.isEmpty()) {
            LokaliseSDK.init(PreferencesFactory.getActiveAppPreferences().getLokaliseApiToken(),
                    PreferencesFactory.getActiveAppPreferences().getLokaliseProjectId(), this);
            // Translations are set up only when both project id and token are non-empty;
            // pre-release mode is switched on before the update is requested.
            LokaliseSDK.setPreRelease(true);
            LokaliseSDK.updateTranslations();
        }

        // Parse is initialized only when schedule or location sharing is available, so its
        // credentials are read only in that case.
        if(ScheduleShareManager.isSharingScheduleAvailable() || LocationShareManager.isSharingLocationAvailable()){
            String parseAppId = PreferencesFactory.getActiveAppPreferences().getParseApplicationId();
            String clientKey = PreferencesFactory.getActiveAppPreferences().getParseClientKey();

            Parse.initialize(new Parse.Configuration.Builder(this)
                    .applicationId(parseAppId)
                    .clientKey(clientKey)
                    .server("https://parseapi.back4app.com/")
                    .build()
            );
        }
    }
}
