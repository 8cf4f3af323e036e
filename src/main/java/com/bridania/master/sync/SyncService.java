package com.bridania.master.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started when the user is signed in to the schedule sync; the sync itself is not in the build yet.
 */
public class SyncService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Null: clients cannot bind to it, only start it.
        return null;
    }
}
