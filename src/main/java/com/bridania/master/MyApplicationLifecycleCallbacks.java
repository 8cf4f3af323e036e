/*
 * Uses the MyApplication fields as shared state across activities: each pause clears
 * packageSyncPending and schedules a task after 3000 ms, and each resume cancels that timer and,
 * if the flag is set, queues PackageService for the active app. Splash screens clear the flag on
 * resume, so resuming one never queues a sync.
 */
package com.bridania.master;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.packager.PackageService;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.Timer;

/**
 * Schedules a delayed task when an activity pauses and, when an activity resumes with a
 * pending sync, enqueues the package service for the active app.
 */
final class MyApplicationLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    final MyApplication application;

    MyApplicationLifecycleCallbacks(MyApplication application) {
        this.application = application;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resuming within 3000 ms of a pause cancels the scheduled task before it runs, as when
        // moving from one activity of the app to another.
        if (application.timerTask != null) {
            application.timerTask.cancel();
        }
        if (application.timer != null) {
            application.timer.cancel();
        }

        String activityName = activity.getClass().getSimpleName();

        // Matched by simple class name, so any activity class with one of these names counts as a
        // splash screen.
        if (activityName.equals("SplashPromoterActivity") || activityName.equals("SplashAppActivity")){
            // Splash screens clear any pending sync
            application.packageSyncPending = false;
        }

        if (this.application.packageSyncPending) {
            int appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
            Intent packageServiceIntent = new Intent(application.getApplicationContext(), PackageService.class);

            packageServiceIntent.putExtra("APP_ID", appId);
            // The service receives the active app id and whether to download settings only, as
            // Utils.downloadAppSettings decides.
            packageServiceIntent.putExtra("DOWNLOAD_SETTINGS_ONLY", Utils.downloadAppSettings());

            PackageService.enqueueWork(application.getApplicationContext(), packageServiceIntent);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A new Timer is created on every pause; the previous one was cancelled on the last
        // resume.
        this.application.packageSyncPending = false;

        this.application.timer = new Timer();
        this.application.timerTask = new PackageSyncTimerTask(this);
        this.application.timer.schedule(application.timerTask, 3000L);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
