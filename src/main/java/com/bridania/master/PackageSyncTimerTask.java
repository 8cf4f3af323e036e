package com.bridania.master;

import java.util.TimerTask;

/**
 * Runs when the app has stayed in the background for the timer's delay: the next resumed activity
 * then downloads the active app's package again.
 */
class PackageSyncTimerTask extends TimerTask {

    private final MyApplicationLifecycleCallbacks callbacks;

    PackageSyncTimerTask(MyApplicationLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        // Runs on the Timer's thread. It only raises the flag and downloads nothing itself.
        callbacks.application.packageSyncPending = true;
    }
}
