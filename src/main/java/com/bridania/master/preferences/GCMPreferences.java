package com.bridania.master.preferences;

import android.content.Context;

public class GCMPreferences extends BasePreferences {

    GCMPreferences(Context context) {
        // One file for every app id, so the token stays when the active app changes.
        super(context, "gcm");
    }

    /**
     * The push registration token; empty until there is one.
     */
    public String getRegistrationId() {
        return getString("RegistrationId", "");
    }

    public void setRegistrationId(String registrationId) {
        putString("RegistrationId", registrationId);
    }
}
