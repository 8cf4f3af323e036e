package com.bridania.master.database;

import android.content.Context;

/**
 * Data of the proximity framework; it has no tables yet.
 */
public class ProximityDatabase extends Database {

    ProximityDatabase(Context context) {
        super(context, "proximity");
    }

    /**
     * Creates nothing, so a new file only gets its version set.
     */
    @Override
    protected void onCreate() {
    }
}
