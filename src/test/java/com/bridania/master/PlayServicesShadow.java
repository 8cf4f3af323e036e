package com.bridania.master;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's Google Play services, as a phone has them: available (Robolectric's device has none).
 * Named in robolectric.properties for every test and the start command.
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesShadow {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // Reports SUCCESS for any context on every call, so code that checks for Play services
        // takes its on-device path.
        return ConnectionResult.SUCCESS;
    }
}
