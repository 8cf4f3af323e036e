package net.pelvevik.androidcolocator.scanner;

import net.pelvevik.androidcolocator.sensors.MessageTarget;

/**
 * A Bluetooth scanner that takes the host's settings and commands.
 */
public interface BluetoothObserver extends MessageTarget {

    /**
     * Adds only a stop command to what MessageTarget offers.
     */
    void stopScanning();
}
