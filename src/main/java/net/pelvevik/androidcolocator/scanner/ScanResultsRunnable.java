/*
 * Walks a batch of API 21+ scan results, stamps each one with its own sighting time and passes it
 * to BeaconScanner.processScanResult.
 */
package net.pelvevik.androidcolocator.scanner;

import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import java.util.Iterator;
import java.util.List;

import net.pelvevik.androidcolocator.util.Clock;

final class ScanResultsRunnable implements Runnable {

    final BeaconScanner owner;
    final List<ScanResult> results;

    ScanResultsRunnable(BeaconScanner owner, List<ScanResult> results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public final void run() {
        Iterator<ScanResult> iterator = results.iterator();

        // The inner loops skip null results and results without a scan record, and the method
        // returns when the iterator runs out, so an empty batch publishes nothing.
        while (true) {
            ScanResult result;
            do {
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    result = iterator.next();
                } while (result == null);
            } while (result.getScanRecord() == null);

            // Each result is back-dated separately; for example, a result seen 800 ms before this
            // run gets Clock.now minus 800.
            long timestamp = Clock.now(owner.context)
                    - ((SystemClock.elapsedRealtimeNanos() - result.getTimestampNanos()) / 1000000);

            owner.processScanResult(result, timestamp);
        }
    }
}
