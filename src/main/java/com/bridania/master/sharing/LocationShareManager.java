/*
 * Reads two switches from preferences: the app's feature flag and the user's own choice in the
 * social preferences. The location is pushed to Parse only when both are on.
 */
package com.bridania.master.sharing;

import android.location.Location;

import com.bridania.master.preferences.PreferencesFactory;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

/**
 * Whether the user shares the location with Facebook friends, and the push of the location to
 * Parse when they do.
 */
public class LocationShareManager {

    public static boolean isSharingLocationAvailable() {
        return PreferencesFactory.getActiveAppPreferences().isLocationSharingEnabled();
    }

    public static boolean isSharingLocation() {
        return PreferencesFactory.getActiveSocialPreferences().isSharingLocation();
    }

    public static void setSharingLocation(boolean sharing) {
        PreferencesFactory.getActiveSocialPreferences().setSharingLocation(sharing);
    }

    /**
     * Reads the stored choice and writes back its opposite.
     */
    public static void toggleLocationSharing() {
        setSharingLocation(!isSharingLocation());
    }

    public static void triggerLocationSharePush(Location location) {
        if (isSharingLocationAvailable() && isSharingLocation()) {
            // The LocationShare object carries the device id and a geo point built from the
            // latitude and longitude. saveInBackground returns at once and the save runs off the
            // calling thread.
            ParseObject share = new ParseObject("LocationShare");
            share.put("deviceId", PreferencesFactory.getGlobalPreferences().getDeviceId());
            share.put("location", new ParseGeoPoint(location.getLatitude(), location.getLongitude()));
            share.saveInBackground();
        }
    }
}
