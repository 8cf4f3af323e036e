/*
 * Turns the connector's geo settings and stop commands into location update requests for the GPS
 * and network providers, with fixes delivered to the connector's locationProvider. The constructor
 * registers this object with the connector, and commands arrive as Messages on a handler bound to
 * the constructing thread. Each settings message first removes the earlier request and then
 * requests again, so a new setting replaces the old one instead of adding to it.
 */
package net.pelvevik.androidcolocator.sensors.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import net.pelvevik.androidcolocator.connection.ServerConnector;
import net.pelvevik.androidcolocator.messaging.AndroidGeoSettings;
import net.pelvevik.androidcolocator.sensors.MessageTarget;
import net.pelvevik.androidcolocator.util.Command;
import net.pelvevik.androidcolocator.util.Logger;

/**
 * Follows the server's geo settings: asks for GPS and network fixes for the connector's
 * {@link LocationProvider}, or stops them. Made on the connector's thread.
 */
public final class LocationScanner implements MessageTarget, Handler.Callback {

    private final LocationManager locationManager;
    private final ServerConnector connector;
    /**
     * Bound to the looper of the thread running the constructor, which must already have a looper,
     * or Handler throws.
     */
    private final Handler handler = new Handler(this);

    public LocationScanner(Context context, ServerConnector connector) {
        this.connector = connector;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        connector.addListener(this);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            if (msg.what == Command.GEO_SETTINGS_MESSAGE.value) {
                AndroidGeoSettings settings = (AndroidGeoSettings) msg.obj;
                // Clearing first makes repeated settings replace one another; without it, both the
                // old and new intervals would stay requested.
                locationManager.removeUpdates(connector.locationProvider);
                // A missing interval means 60000 ms and a missing minDistance means 0, so updates
                // come at any movement; for example, interval 5000 and no distance gives a request
                // every 5000 ms at 0 m.
                long interval = settings.interval != null ? settings.interval : 60000;
                float distance = settings.minDistance != null ? settings.minDistance.floatValue() : 0;
                for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    // Providers the device lacks are skipped, since requesting an unknown provider
                    // throws IllegalArgumentException.
                    if (locationManager.getAllProviders().contains(provider)) {
                        // The looper is passed so fixes reach the provider on this handler's
                        // thread.
                        locationManager.requestLocationUpdates(provider, interval, distance, connector.locationProvider,
                                handler.getLooper());
                    }
                }
            } else if (msg.what == Command.STOP_GEO.value) {
                locationManager.removeUpdates(connector.locationProvider);
            }
        } catch (SecurityException e) {
            // No location permission: no fixes
            Logger.error();
        }
        // Returning true consumes every message, including other kinds, so Handler does not fall
        // back to its own handleMessage.
        return true;
    }
}
