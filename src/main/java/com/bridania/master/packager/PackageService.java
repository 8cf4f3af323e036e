/*
 * Runs each started download on one shared background thread, so jobs run one at a time in the
 * order they were started. A job fetches the app's settings and stores them, optionally streams
 * the package into the app's database, then clears the first-run flag. Any failure is logged and
 * ends that job. Afterwards the finished broadcast goes out and the service stops for that start.
 */
package com.bridania.master.packager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.api.FestApiService;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.gson.stream.JsonReader;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads an app's settings and, unless DOWNLOAD_SETTINGS_ONLY, its package from the content
 * server into the app's preferences and database, one job after the other off the main thread.
 * Every finished job is broadcast (PackageBroadcastManager), whether it succeeded or not.
 */
public class PackageService extends Service {

    private static final String TAG = PackageService.class.getSimpleName();
    /**
     * Static, so the one thread and its queue outlive any single service instance.
     */
    private static final ExecutorService sQueue = Executors.newSingleThreadExecutor();

    public static void enqueueWork(Context context, Intent work) {
        context.startService(work);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sQueue.execute(() -> {
            // Without APP_ID the job runs for NO_APP_ID.
            download(intent.getIntExtra("APP_ID", GlobalPreferences.NO_APP_ID), intent.getBooleanExtra("DOWNLOAD_SETTINGS_ONLY", false));
            PackageBroadcastManager.sendFinished(this);
            // stopSelf(startId) stops the service only if no later start has arrived, so jobs
            // still queued keep it running.
            stopSelf(startId);
        });
        // If the process is killed the service is not restarted, and jobs still in the queue are
        // dropped.
        return START_NOT_STICKY;
    }

    private void download(int appId, boolean settingsOnly) {
        try {
            FestApiService service = FestApiClient.getInstance().getService();
            AppPreferences preferences = PreferencesFactory.getAppPreferences(appId);
            preferences.storeSettings(new JSONObject(
                    service.getAppSettings(FestApiClient.contentUrl("settings"), appId).blockingGet()));
            // The settings are already stored when this runs, so a failed package download leaves
            // new settings beside the old package data.
            if (!settingsOnly) {
                try (JsonReader reader = new JsonReader(
                        service.getPackage(FestApiClient.contentUrl("package"), appId).blockingGet().charStream())) {
                    ModelCore.getCore().persistPackage(reader, DatabaseFactory.getAppDatabase(appId));
                }
            }
            // Reached only when every step above succeeded, so a failed job leaves the first-run
            // flag as it was.
            preferences.setFirstRun(false);
        } catch (Exception e) {
            Log.e(TAG, "download of app " + appId + " failed", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
