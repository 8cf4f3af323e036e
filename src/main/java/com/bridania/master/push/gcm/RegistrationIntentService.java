package com.bridania.master.push.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.bridania.master.preferences.PreferencesFactory;
import com.google.android.gms.iid.InstanceID;

/**
 * Gets the device's push registration token for the active app's sender, keeps it and sends the
 * registration to the content server.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String senderId = PreferencesFactory.getActiveAppPreferences().getGcmSenderId();
        // getToken blocks on the network, which the IntentService worker thread allows. The token
        // is stored first because postRegistration reads it from the preferences.
        PreferencesFactory.getGCMPreferences().setRegistrationId(InstanceID.getInstance(this).getToken(senderId, "GCM"));
        GCMUtils.postRegistration();
    }
}
