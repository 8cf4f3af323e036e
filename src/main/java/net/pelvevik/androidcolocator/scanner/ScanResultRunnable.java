/*
 * Stamps one API 21+ scan result with its sighting time and passes it to
 * BeaconScanner.processScanResult for iBeacon and Eddystone decoding.
 */
package net.pelvevik.androidcolocator.scanner;

import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import net.pelvevik.androidcolocator.util.Clock;

final class ScanResultRunnable implements Runnable {

    final BeaconScanner owner;
    final ScanResult result;

    ScanResultRunnable(BeaconScanner owner, ScanResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        // Subtracts the result's age from Clock.now; the nanosecond difference from elapsed
        // realtime is divided by 1,000,000 to get milliseconds.
        long timestamp = Clock.now(owner.context)
                - ((SystemClock.elapsedRealtimeNanos() - result.getTimestampNanos()) / 1000000);

        owner.processScanResult(result, timestamp);
    }

}
