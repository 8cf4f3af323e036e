/*
 * Turns each Android location fix into a LocationMessage and posts it to the connector's handler,
 * so the connector deals with it on that handler's thread instead of inside the listener callback.
 */
package net.pelvevik.androidcolocator.sensors.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Message;

import net.pelvevik.androidcolocator.connection.ServerConnector;
import net.pelvevik.androidcolocator.messaging.LocationMessage;
import net.pelvevik.androidcolocator.util.MessageType;

/**
 * Hands each location fix to the connector.
 */
public final class LocationProvider implements LocationListener {

    private final ServerConnector connector;

    public LocationProvider(Context context, ServerConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onLocationChanged(Location location) {
        // getAccuracy() returns a float, which cannot autobox to Double, hence the cast; getTime()
        // gives milliseconds since the epoch in UTC.
        LocationMessage message = new LocationMessage.Builder()
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .accuracy((double) location.getAccuracy())
                .timestamp(location.getTime())
                .build();
        // obtain() takes a pooled Message with the LOCATION value as its what code, so the handler
        // can tell it apart; sendToTarget() queues it and returns at once.
        Message.obtain(connector.handler, MessageType.LOCATION.value, message).sendToTarget();
    }

    /**
     * Status and provider changes are ignored; only fixes are forwarded.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
