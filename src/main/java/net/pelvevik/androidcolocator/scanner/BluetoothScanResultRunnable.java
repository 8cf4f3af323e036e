package net.pelvevik.androidcolocator.scanner;

import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import net.pelvevik.androidcolocator.util.Clock;

final class BluetoothScanResultRunnable implements Runnable {

    final BeaconScanner owner;
    final ScanResult result;

    BluetoothScanResultRunnable(BeaconScanner owner, ScanResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {

        // A result's age in milliseconds is its elapsed-realtime nanosecond difference divided by
        // 1000000, subtracted from Clock.now.
        long timestamp = Clock.now(owner.context)
                - ((SystemClock.elapsedRealtimeNanos() - result.getTimestampNanos()) / 1000000);
        // A result without a scan record is still a sighting of the device, with empty scan data.
        owner.processBluetooth(result.getRssi(), result.getScanRecord() != null ? result.getScanRecord().getBytes() : new byte[0],
                result.getDevice().getAddress(), timestamp);
    }
}
