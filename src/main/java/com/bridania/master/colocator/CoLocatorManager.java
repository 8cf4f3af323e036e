package com.bridania.master.colocator;

import android.app.Application;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import net.pelvevik.androidcolocator.CoLocator;

/**
 * Entry point to CoLocator (the location library) for the app: the app's key picks its place on
 * the CoLocator server.
 */
public class CoLocatorManager {

    public static void init(Application application, String appKey) {
        // The app key is appended directly to the global CoLocator URL, so that URL must end
        // exactly where the key should begin.
        CoLocator.init(application, PreferencesFactory.getGlobalPreferences().getCoLocatorUrl() + appKey);
    }

    /**
     * Hands the push token and device id to CoLocator (as aliases of the device) and then sets the
     * app's "posted" flag, so the endpoint is not posted again.
     */
    public static Disposable setDeviceEndpoint(String pushToken, String deviceId) {
        // Runs on an io thread. The "posted" flag is set only after both aliases were added
        // without throwing, so a failed call leaves it unset.
        return Completable.fromAction(() -> {
            CoLocator.addAlias(ContextHelper.getApplicationContext(), "pushToken", pushToken);
            CoLocator.addAlias(ContextHelper.getApplicationContext(), "deviceId", deviceId);
        })
            .subscribeOn(Schedulers.io())
            .subscribe(() -> PreferencesFactory.getActiveAppPreferences().setPostedTokenToCoLocator(true));
    }
}
