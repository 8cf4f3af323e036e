package com.bridania.master.push.gcm;

import android.app.Activity;
import android.content.Intent;

import com.bridania.master.preferences.PreferencesFactory;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * The device's push registration.
 */
public class GCMUtils {

    public static boolean checkGooglePlayServices(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    /**
     * The registration token, empty until RegistrationIntentService has one.
     */
    public static String getRegistrationId() {
        return PreferencesFactory.getGCMPreferences().getRegistrationId();
    }

    /**
     * Starts the registration when there is no token yet; returns the token there is.
     */
    public static String checkAndRegisterGCMIfNeeded(Activity activity) {
        String registrationId = getRegistrationId();
        if (registrationId.isEmpty() && checkGooglePlayServices(activity)) {
            activity.startService(new Intent(activity, RegistrationIntentService.class));
        }
        return registrationId;
    }
}
