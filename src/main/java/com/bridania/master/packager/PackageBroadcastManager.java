/*
 * Wraps the local broadcast that PackageService sends after each download job. A listener's
 * onFinished runs only between register and unRegisterReceiver. The broadcast carries no extras,
 * so a listener cannot tell which app was downloaded or whether the job succeeded.
 */
package com.bridania.master.packager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Tells its listener, while registered, each time PackageService has finished a download.
 */
public class PackageBroadcastManager {

    /**
     * Shared by sendFinished and the filter in register, so both always match.
     */
    static final String ACTION_FINISHED = "com.bridania.master.packager.FINISHED";

    public interface PackageBroadcastListener {
        void onFinished();
    }

    private final LocalBroadcastManager mBroadcastManager;
    private final BroadcastReceiver mReceiver;

    public PackageBroadcastManager(Context context, PackageBroadcastListener listener) {
        mBroadcastManager = LocalBroadcastManager.getInstance(context);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // LocalBroadcastManager delivers sendBroadcast on the main thread, so onFinished
                // runs there.
                listener.onFinished();
            }
        };
    }

    public void register() {
        mBroadcastManager.registerReceiver(mReceiver, new IntentFilter(ACTION_FINISHED));
    }

    public void unRegisterReceiver() {
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    static void sendFinished(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_FINISHED));
    }
}
