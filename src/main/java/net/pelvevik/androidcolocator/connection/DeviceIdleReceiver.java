/*
 * Asks the connector's ReconnectHandler to schedule a connect when the device is not idle and the
 * connector is not connected. schedule ignores the request if a retry is already pending.
 */
package net.pelvevik.androidcolocator.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reconnects when the device leaves doze.
 */
final class DeviceIdleReceiver extends BroadcastReceiver {

    private final ServerConnector connector;

    DeviceIdleReceiver(ServerConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!connector.powerManager.isDeviceIdleMode() && !connector.connected) {
            connector.reconnector.schedule();
        }
    }
}
