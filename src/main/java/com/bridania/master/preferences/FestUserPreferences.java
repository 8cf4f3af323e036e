package com.bridania.master.preferences;

import android.content.Context;

public class FestUserPreferences extends BasePreferences {

    FestUserPreferences(Context context) {
        super(context, "fest_user");
    }
}
