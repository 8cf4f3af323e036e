/*
 * Holds the "events" preference file and adds no accessors of its own.
 */
package com.bridania.master.preferences;

import android.content.Context;

public class EventPreferences extends BasePreferences {

    EventPreferences(Context context) {
        super(context, "events");
    }
}
