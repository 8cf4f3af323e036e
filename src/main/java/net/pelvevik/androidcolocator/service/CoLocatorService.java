/*
 * Android service whose lifetime brackets CoLocator: creation starts it with this service,
 * destruction stops it. START_STICKY asks the system to recreate it after it is killed, and
 * binding is refused.
 */
package net.pelvevik.androidcolocator.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import net.pelvevik.androidcolocator.CoLocator;

/**
 * Keeps the connector running while the app is away.
 */
public class CoLocatorService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        CoLocator.start(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        CoLocator.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
