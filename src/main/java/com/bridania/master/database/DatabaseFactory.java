/*
 * Keeps process-wide Database instances that are built lazily. init stores the application context
 * and clears every cache; each getter builds its database on first request and returns the same
 * instance afterwards. App databases are cached per app id, so a different active app gets a
 * different instance. All getters are synchronized so that concurrent callers share one instance.
 */
package com.bridania.master.database;

import android.content.Context;
import android.util.SparseArray;

import com.bridania.master.preferences.PreferencesFactory;

/**
 * Hands out the app's databases: one content database per app id, plus the global, user and
 * proximity databases.
 */
public class DatabaseFactory {

    private static final String TAG = DatabaseFactory.class.getSimpleName();

    /**
     * init must set this before any getter runs, because the database constructors receive it.
     */
    private static Context sContext;
    private static final SparseArray<Database> sAppDatabases = new SparseArray<>();
    private static Database sGlobalDatabase;
    private static Database sUserDatabase;
    private static Database sProximityDatabase;

    public static synchronized void init(Context context) {
        // The application context is kept rather than the caller's, so static fields do not hold
        // on to a short-lived activity.
        sContext = context.getApplicationContext();
        // Dropping the cached instances makes the next getter build fresh ones with the new
        // context.
        sAppDatabases.clear();
        sGlobalDatabase = null;
        sUserDatabase = null;
        sProximityDatabase = null;
    }

    /**
     * The content database of the active app.
     */
    public static Database getAppDatabase() {
        return getAppDatabase(PreferencesFactory.getGlobalPreferences().getActiveAppId());
    }

    public static synchronized Database getAppDatabase(int appId) {
        Database database = sAppDatabases.get(appId);
        if (database == null) {
            database = new AppDatabase(sContext, appId);
            sAppDatabases.put(appId, database);
        }
        return database;
    }

    public static synchronized Database getGlobalDatabase() {
        if (sGlobalDatabase == null) {
            sGlobalDatabase = new GlobalDatabase(sContext);
        }
        return sGlobalDatabase;
    }

    public static synchronized Database getUserDatabase() {
        if (sUserDatabase == null) {
            sUserDatabase = new UserDatabase(sContext);
        }
        return sUserDatabase;
    }

    public static synchronized Database getProximityDatabase() {
        if (sProximityDatabase == null) {
            sProximityDatabase = new ProximityDatabase(sContext);
        }
        return sProximityDatabase;
    }
}
