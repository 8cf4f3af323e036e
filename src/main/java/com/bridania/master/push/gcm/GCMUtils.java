/*
 * Handles the push token's life. checkAndRegisterGCMIfNeeded starts RegistrationIntentService when
 * no token is stored and Play services are available; that service stores the token it gets and
 * calls postRegistration. postRegistration sends the token with the device id, the push switch and
 * the registered tags to the content server. The token is read from the GCM preferences on each
 * use, not kept here.
 */
package com.bridania.master.push.gcm;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.model.PushTag;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.schedulers.Schedulers;

/**
 * The device's push registration.
 */
public class GCMUtils {

    private static final String TAG = GCMUtils.class.getSimpleName();

    public static boolean checkGooglePlayServices(Activity activity) {
        // Only SUCCESS counts; any other status, even one the user could resolve by updating,
        // counts as unavailable, and no registration starts.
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
        // This is the token as it was before the call, so a first call returns empty even though
        // registration has just started.
        return registrationId;
    }

    /**
     * Sends the device's registration to the content server: its token, whether pushes are on and
     * the push tags it is registered for (by display name).
     */
    public static void postRegistration() {
        GlobalPreferences preferences = PreferencesFactory.getGlobalPreferences();
        int appId = preferences.getMasterAppId();
        String registration;
        // The body is built in full before anything is sent; a JSONException is rethrown unchecked
        // instead of sending a partial body.
        try {
            registration = new JSONObject()
                    .put("token", getRegistrationId())
                    .put("deviceId", preferences.getDeviceId())
                    .put("platform", "android")
                    .put("pushEnabled", preferences.arePushNotificationsEnabled())
                    .put("tags", PushTag.getAllRegisteredTagsAsJSONArray(appId))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Sent on the io scheduler with the master app id; a refused response or a network error
        // is only logged and not retried.
        FestApiClient.getInstance().getService()
                .postRegistration(FestApiClient.contentUrl("registration"), appId, registration)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    if (!response.isSuccessful()) {
                        Log.w(TAG, "the registration was refused: " + response.code());
                    }
                }, error -> Log.w(TAG, "could not post the registration", error));
    }
}
