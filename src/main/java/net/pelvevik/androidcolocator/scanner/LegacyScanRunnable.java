/*
 * Hands the RSSI, raw record and device address from one pre-API 21 LE scan callback to
 * BeaconScanner.processBluetooth as a non-beacon observation.
 */
package net.pelvevik.androidcolocator.scanner;

import android.bluetooth.BluetoothDevice;

import net.pelvevik.androidcolocator.util.Clock;

final class LegacyScanRunnable implements Runnable {

    final BeaconScanner owner;
    final int rssi;
    final byte[] scanRecord;
    final BluetoothDevice device;

    LegacyScanRunnable(BeaconScanner owner, int rssi, byte[] scanRecord, BluetoothDevice device) {
        this.owner = owner;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.device = device;
    }

    @Override
    public final void run() {
        // The legacy callback carries no sighting time, so the current Clock time stands in for
        // it.
        owner.processBluetooth(rssi, scanRecord, device.getAddress(), Clock.now(owner.context));
    }
}
