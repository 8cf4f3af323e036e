package com.bridania.master.preferences;

import android.content.Context;

public class GCMPreferences extends BasePreferences {

    GCMPreferences(Context context) {
        super(context, "gcm");
    }
}
