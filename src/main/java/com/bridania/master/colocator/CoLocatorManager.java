package com.bridania.master.colocator;

import android.app.Application;

import com.bridania.master.preferences.PreferencesFactory;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;

/**
 * Entry point to CoLocator (presence) for the app. In this short form it only records that the
 * device endpoint was handed over; the proximity issue connects it to the net.pelvevik library.
 */
public class CoLocatorManager {

    public static void init(Application application, String appKey) {
    }

    /**
     * Hands the push token and device id over and then sets the app's "posted" flag, so the
     * endpoint is not posted again.
     */
    public static Disposable setDeviceEndpoint(String pushToken, String deviceId) {
        return Completable.complete()
            .subscribe(() -> PreferencesFactory.getActiveAppPreferences().setPostedTokenToCoLocator(true));
    }
}
