package net.pelvevik.androidcolocator.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;

import androidx.annotation.RequiresApi;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.pelvevik.androidcolocator.core.ScannerHost;
import net.pelvevik.androidcolocator.messaging.AndroidBeaconSettings;
import net.pelvevik.androidcolocator.messaging.BeaconRegion;
import net.pelvevik.androidcolocator.messaging.Bluetooth;
import net.pelvevik.androidcolocator.messaging.EddystoneBeacon;
import net.pelvevik.androidcolocator.messaging.IBeacon;
import net.pelvevik.androidcolocator.util.Clock;
import net.pelvevik.androidcolocator.util.ControlMessage;
import net.pelvevik.androidcolocator.util.Logger;
import net.pelvevik.androidcolocator.util.ObservationType;

import okio.ByteString;

/**
 * {@link BluetoothObserver} that scans BLE advertising packets for iBeacon, Eddystone and other
 * Bluetooth packets.
 */
public final class BeaconScanner implements Handler.Callback, BluetoothObserver {

    /**
     * The latest settings received from the host
     */
    private AndroidBeaconSettings settings;

    /**
     * unfiltered beacons are put in this queue if filtering is enabled
     */
    private final Queue<IBeacon> ibeaconQueue = new ConcurrentLinkedQueue<>();

    /**
     * unfiltered bluetooth observations are put in this queue if filtering is enabled
     */
    final Queue<Bluetooth> bluetoothQueue = new ConcurrentLinkedQueue<>();

    /**
     * unfiltered eddystone observations are put in this queue if filtering is enabled
     */
    final Queue<EddystoneBeacon> eddystoneQueue = new ConcurrentLinkedQueue<>();

    /**
     * The host that receives the observations through its handler.
     */
    final ScannerHost host;

    /**
     * Handler for the scan duty cycle and the filtering cycle.  It also
     * receives the settings and stop messages.
     */
    final Handler scannerHandler;

    /**
     * The Android context provided at the constructor.
     */
    final Context context;

    /**
     * Eddystone frames are advertised as service data under this 16-bit service UUID expanded to
     * the Bluetooth base UUID; the API 21 scan filter and the service data lookup both key on it.
     */
    static final ParcelUuid EDDYSTONE_UUID = ParcelUuid.fromString("0000feaa-0000-1000-8000-00805f9b34fb");

    public BeaconScanner(Context context, ScannerHost host) {
        this.host = host;
        this.context = context;

        // The handler is bound to the looper of the constructing thread, so duty cycle timers,
        // filter windows and settings messages all run there in order.
        scannerHandler = new Handler(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothManager btMgr = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            mBTadapter = btMgr.getAdapter();
        } else {
            mBTadapter = BluetoothAdapter.getDefaultAdapter();
        }

        // Registration happens last so the host never sees an observer whose adapter field is
        // still unset.
        host.registerObserver(this);
    }

    @Override
    public final Handler getHandler() {
        return scannerHandler;
    }

    @Override
    public final void stopScanning() {
        try {
            // Clears both the pending restart of the duty cycle and the pending filter window, so
            // a stop also ends filtering until new settings arrive.
            scannerHandler.removeCallbacksAndMessages(null);

            if (mBTadapter != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Both callbacks are stopped even if only one was started; the surrounding
                    // catch absorbs any failure, including the case where the callback was never
                    // created.
                    mBTadapter.getBluetoothLeScanner().stopScan(scanCallback);
                    mBTadapter.getBluetoothLeScanner().stopScan(nonBeaconScanCallback);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mBTadapter.stopLeScan(iBeaconScanCallback);
                    mBTadapter.stopLeScan(bluetoothScanCallback);
                }
            }
        } catch (Exception e) {
            Logger.log();
        }

    }

    // Ranging section

    /**
     * The object used to access the Android BT adapter allowing scanning
     */
    private final BluetoothAdapter mBTadapter;

    /**
     * Callback for beacon scanning from API 21
     */
    private ScanCallback scanCallback;

    /**
     * Callback for pre-API 21 compatibility
     */
    private BluetoothAdapter.LeScanCallback iBeaconScanCallback;

    /**
     * Callback for non beacon bluetooth advertisements from API 21
     */
    private ScanCallback nonBeaconScanCallback;

    /**
     * Callback for pre-API 21 compatibility
     */
    private BluetoothAdapter.LeScanCallback bluetoothScanCallback;

    final void startScanning() {
        try {
            // Without both timing values no scan starts at all, and no pause or restart is
            // scheduled, so the duty cycle stays idle until new settings arrive.
            if (checkTimes() && mBTadapter.isEnabled()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    scanCallback = new ScanCallback() {
                        @Override
                        public void onScanResult(int callbackType, final ScanResult result) {
                            new ScanResultRunnable(BeaconScanner.this, result).run();
                        }

                        @Override
                        public void onBatchScanResults(final List<ScanResult> results) {
                            new ScanResultsRunnable(BeaconScanner.this, results).run();
                        }
                    };

                    BluetoothLeScanner scanner = mBTadapter.getBluetoothLeScanner();
                    List<ScanFilter> filters;

                    // A non-beacon scan uses an empty filter list so every advertisement reaches
                    // this callback too; otherwise only the iBeacon region filters plus the
                    // optional Eddystone filter apply.
                    if (settings.ranging.nonBeaconScan != null && settings.ranging.nonBeaconScan) {
                        filters = new ArrayList<>();
                    } else {
                        filters = buildScanFilters();

                        if (settings.ranging.eddystoneScan != null && settings.ranging.eddystoneScan) {
                            filters.add(
                                    new ScanFilter.Builder().setServiceUuid(EDDYSTONE_UUID).build());
                        }
                    }

                    scanner.startScan(filters,
                            buildScanSettings(), scanCallback);
                } else { // SDK < 21
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        iBeaconScanCallback = new BluetoothAdapter.LeScanCallback() {
                            @Override
                            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                                processIBeacon(rssi, scanRecord, Clock.now(context));
                            }
                        };
                        // Before API 21 the scan takes no filter: an iBeacon carries its UUID in
                        // manufacturer data, not as a service UUID, so a service UUID filter
                        // would drop every iBeacon packet.
                        mBTadapter.startLeScan(iBeaconScanCallback);
                    }
                }
                // If this is a non beacon scan
                if (settings.ranging.nonBeaconScan != null && settings.ranging.nonBeaconScan) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        nonBeaconScanCallback = new ScanCallback() {
                            @Override
                            public void onScanResult(int callbackType, final ScanResult result) {
                                new BluetoothScanResultRunnable(BeaconScanner.this, result).run();
                            }

                            @Override
                            public void onBatchScanResults(final List<ScanResult> results) {
                                for (ScanResult result : results) {
                                    new BluetoothScanResultRunnable(BeaconScanner.this, result).run();
                                }
                            }
                        };

                        BluetoothLeScanner scanner = mBTadapter.getBluetoothLeScanner();
                        // A null filter list asks the platform for every advertisement; the
                        // results go to the separate non-beacon callback.
                        scanner.startScan(null, buildScanSettings(), nonBeaconScanCallback);
                    } else { // SDK <21
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            bluetoothScanCallback = new BluetoothAdapter.LeScanCallback() {
                                @Override
                                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                                    new LegacyScanRunnable(BeaconScanner.this, rssi, scanRecord, device).run();
                                }
                            };
                            mBTadapter.startLeScan(null, bluetoothScanCallback);
                        }

                    }

                }

                // Each run lasts maxRunTime milliseconds and is followed by minOffTime
                // milliseconds off, for example 10000 on and 5000 off.
                scannerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pauseScanning();
                    }
                }, settings.ranging.maxRunTime);
            }
        } catch (Exception e) {
            Logger.log();
        }
    }

    /**
     * Stops the running scan and, while the timing parameters are set, starts
     * the next scan after the minimum off time.
     */
    private void pauseScanning() {
        // Stopping also removes the pending filter window from the handler, because stopScanning
        // clears all of its callbacks.
        stopScanning();
        if (checkTimes()) {
            scannerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startScanning();
                }
            }, settings.ranging.minOffTime);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private List<ScanFilter> buildScanFilters() {
        List<ScanFilter> scanFilters = new ArrayList<>();

        // Build a search filter for each UUID to monitor for
        for (BeaconRegion region : settings.ranging.regions) {

            if (region.UUID == null) {
                continue; // no valid UUID
            }

            ScanFilter.Builder builder = new ScanFilter.Builder();
            // The 23-byte buffer holds 2 prefix bytes, the 16-byte UUID, 2 bytes of major, 2 bytes
            // of minor and one trailing byte that the mask never covers.
            final ByteBuffer manufacturerData = ByteBuffer.allocate(23);
            final ByteBuffer manufacturerDataMask = ByteBuffer.allocate(23);

            UUID id;
            try {
                id = UUID.fromString(region.UUID);
            } catch (IllegalArgumentException e) {
                continue; // no valid UUID
            }
            ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
            bb.putLong(id.getMostSignificantBits());
            bb.putLong(id.getLeastSignificantBits());
            byte[] uuidBytes = bb.array();

            manufacturerData.put(0, (byte) 0x02); //Identifier
            manufacturerData.put(1, (byte) 0x15); //Length

            for (int i = 2; i <= 17; i++) {
                manufacturerData.put(i, uuidBytes[i - 2]);
            }

            for (int i = 0; i <= 17; i++) {
                // Relative puts advance the mask position, so the mask grows to 18, 20 or 22 bytes
                // in step with the data that is actually set.
                manufacturerDataMask.put((byte) 0xFF);
            }

            if (region.major != null) {
                // Major and minor are written big-endian; for example, major 258 becomes the bytes
                // 0x01 and 0x02.
                manufacturerData.put(18, (byte) (region.major >>> 8));
                manufacturerData.put(19, (byte) region.major.intValue());
                manufacturerDataMask.put((byte) 0xFF);
                manufacturerDataMask.put((byte) 0xFF);

                // Minor is only matched when major is also set, because a minor without a major is
                // ignored.
                if (region.minor != null) {
                    manufacturerData.put(20, (byte) (region.minor >>> 8));
                    manufacturerData.put(21, (byte) region.minor.intValue());
                    manufacturerDataMask.put((byte) 0xFF);
                    manufacturerDataMask.put((byte) 0xFF);
                }
            }

            builder.setManufacturerData(0x004C, manufacturerData.array(),
                    manufacturerDataMask.array());
            scanFilters.add(builder.build());
        }

        // If there are no usable regions and iBeacon scanning is on, the fallback matches any
        // iBeacon. An empty list with the flag off would match every advertisement.
        if (settings.ranging.iBeaconScan != null && scanFilters.size() == 0 && settings.ranging.iBeaconScan) {
            scanFilters.add(getDefaultIBeaconFilter());
        }
        return scanFilters;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static ScanFilter getDefaultIBeaconFilter() {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        final ByteBuffer manufacturerData = ByteBuffer.allocate(23);
        final ByteBuffer manufacturerDataMask = ByteBuffer.allocate(23);

        manufacturerData.put(0, (byte) 0x02); //Identifier
        manufacturerData.put(1, (byte) 0x15); //Length

        for (int i = 0; i <= 1; i++) {
            manufacturerDataMask.put((byte) 0xFF);
        }

        builder.setManufacturerData(0x004C, manufacturerData.array(),
                manufacturerDataMask.array());
        return builder.build();
    }

    private UUID[] getBluetoothUUID() {
        UUID[] uuidList = new UUID[settings.ranging.regions.size()];
        int idx = 0;
        for (BeaconRegion region : settings.ranging.regions) {
            uuidList[idx++] = UUID.fromString(region.UUID);
        }
        return uuidList;
    }

    /**
     * As ScanSettings only exists on 21 onwards this wrapper make sure ScanSettings is only checked
     * above 21.
     *
     * @return the ScanSettings object required to use the Bluetooth Beacon API >= 21
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static ScanSettings buildScanSettings() {
        // The report delay of 1000 ms batches results, so on most devices they arrive through
        // onBatchScanResults rather than onScanResult.
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(1000);
        // Match tuning is only available from API 23; on older versions the platform defaults
        // apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                    .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                    .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);
        }
        return builder.build();
    }

    /**
     * Publishes the filtered observations at the end of a window and starts
     * the next window while the filter stays valid.
     */
    private class ObservableRunnable implements Runnable {

        @Override
        public void run() {
            publishFilteredObservations();
            if (hasValidFilter()) {
                scheduleFilterCycle();
            }
        }
    }

    /**
     * If the filter is valid this method filters the buffered observations by retaining
     * the highest RSSI values up to maxObservations per type and publishes them to the host.
     */
    private void publishFilteredObservations() {
        // if the filter is valid push data to observers
        if (hasValidFilter()) {
            HashMap<String, IBeacon> obsMap = new HashMap<>();
            IBeacon beacon;
            while ((beacon = ibeaconQueue.poll()) != null) {
                // Deduplication keeps the last sighting per UUID, major and minor within the
                // window, not the strongest.
                String hashKey = beacon.uuid + ":" + beacon.major + ":" + beacon.minor;
                obsMap.put(hashKey, beacon);
            }

            ArrayList<IBeacon> list = new ArrayList<>();
            list.addAll(obsMap.values());
            Collections.sort(list, new Comparator<IBeacon>() {
                public int compare(IBeacon o1, IBeacon o2) {
                    // Descending RSSI, so the loop below keeps the strongest maxObservations
                    // entries; the int subtraction cannot overflow for RSSI-range values.
                    return o2.rssi - o1.rssi;
                }
            });

            // Retain the strongest
            int limit = list.size() > settings.ranging.filter.maxObservations
                    ? settings.ranging.filter.maxObservations : list.size();
            for (int idx = 0; idx < limit; idx++) {
                host.handler.dispatchMessage(Message.obtain(host.handler, ObservationType.IBEACON.code, list.get(idx)));
            }

            HashMap<String, Bluetooth> bluetoothMap = new HashMap<>();
            Bluetooth bluetooth;
            while ((bluetooth = bluetoothQueue.poll()) != null) {
                // Bluetooth and Eddystone observations are deduplicated by device address, so one
                // device yields at most one entry per window.
                String hashKey = bluetooth.mac.toString();
                bluetoothMap.put(hashKey, bluetooth);
            }

            ArrayList<Bluetooth> bluetoothList = new ArrayList<>();
            bluetoothList.addAll(bluetoothMap.values());
            Collections.sort(bluetoothList, new Comparator<Bluetooth>() {
                public int compare(Bluetooth bt1, Bluetooth bt2) {
                    return bt2.rssi - bt1.rssi;
                }
            });

            // Retain the strongest
            int bluetoothLimit = bluetoothList.size() > settings.ranging.filter.maxObservations
                    ? settings.ranging.filter.maxObservations : bluetoothList.size();
            for (int idx = 0; idx < bluetoothLimit; idx++) {
                host.handler.dispatchMessage(Message.obtain(host.handler, ObservationType.BLUETOOTH.code, bluetoothList.get(idx)));
            }

            HashMap<String, EddystoneBeacon> eddystoneMap = new HashMap<>();
            EddystoneBeacon eddystone;
            while ((eddystone = eddystoneQueue.poll()) != null) {
                String hashKey = eddystone.mac.toString();
                eddystoneMap.put(hashKey, eddystone);
            }

            ArrayList<EddystoneBeacon> eddystoneList = new ArrayList<>();
            eddystoneList.addAll(eddystoneMap.values());
            Collections.sort(eddystoneList, new Comparator<EddystoneBeacon>() {
                public int compare(EddystoneBeacon o1, EddystoneBeacon o2) {
                    return o2.rssi - o1.rssi;
                }
            });

            // Retain the strongest
            int eddystoneLimit = eddystoneList.size() > settings.ranging.filter.maxObservations
                    ? settings.ranging.filter.maxObservations : eddystoneList.size();
            for (int idx = 0; idx < eddystoneLimit; idx++) {
                host.handler.dispatchMessage(Message.obtain(host.handler, ObservationType.EDDYSTONE.code, eddystoneList.get(idx)));
            }
        }
    }

    /**
     * Method to decode an android scan record and publish an iBeacon to the host,
     * or buffer it when filtering is enabled.
     *
     * @param rssi the received signal strength
     * @param scanRecord the payload of the beacon
     * @param timestamp the timestamp to apply to the decoded beacon
     */
    final void processIBeacon(int rssi, byte[] scanRecord, long timestamp) {
        // Without a host handler the record is dropped before decoding.
        if (host.handler == null) {
            return;
        }

        try {
            int startByte = 0;
            boolean patternFound = false;
            // Walks the advertising structures, each a length byte followed by that many bytes,
            // looking for the manufacturer type 0xFF, Apple company id 0x004C in little-endian,
            // and the iBeacon type 0x02 with length 0x15.
            while (patternFound == false && (startByte + 6) < scanRecord.length) {
                //Check that the entry in the byte array contains what we expect for an iBeacon
                if (((scanRecord[startByte + 1] & 0xff) == 0xFF) &&
                        ((scanRecord[startByte + 2] & 0xff) == 0x4C) &&
                        ((scanRecord[startByte + 3] & 0xff) == 0x00) &&
                        ((scanRecord[startByte + 4] & 0xff) == 0x02) &&
                        ((scanRecord[startByte + 5] & 0xff) == 0x15)) {
                    // the UUID follows the iBeacon prefix
                    startByte += 6;
                    patternFound = true;
                    break;
                }
                // A zero length byte advances by one byte, so the loop always makes progress and
                // stops at the end of the record.
                startByte += (scanRecord[startByte] & 0xff) + 1;
            }

            if (patternFound) {
                // Create a beacon object from the raw data
                int major = (scanRecord[startByte + 16] & 0xff) * 0x100 + (scanRecord[startByte + 17] & 0xff);
                int minor = (scanRecord[startByte + 18] & 0xff) * 0x100 + (scanRecord[startByte + 19] & 0xff);


                IBeacon iBeacon = new IBeacon.Builder()
                        .rssi(rssi)
                        .uuid(ByteString.of(Arrays.copyOfRange(scanRecord, startByte, startByte + 16)))
                        .major(major)
                        .minor(minor)
                        .timestamp(timestamp)
                        .build();

                boolean validBeacon = true;

                // If using a filter we may be excluding certain beacon packets
                if (settings.ranging.filter != null && settings.ranging.filter.excludeRegions != null) {
                    ByteBuffer uuidBuffer = ByteBuffer.wrap(iBeacon.uuid.toByteArray());
                    // The UUID is rebuilt in the canonical lowercase form; the comparison ignores
                    // case because configured UUIDs may use either case.
                    String beaconUuid = new UUID(uuidBuffer.getLong(), uuidBuffer.getLong()).toString();
                    for (BeaconRegion uuidToExclude : settings.ranging.filter.excludeRegions) {
                        if (beaconUuid.equalsIgnoreCase(uuidToExclude.UUID)) {
                            if (uuidToExclude.major == null ||
                                    iBeacon.major.equals(uuidToExclude.major)) {
                                if (uuidToExclude.minor == null ||
                                        iBeacon.minor.equals(uuidToExclude.minor)) {
                                    validBeacon = false;
                                    break;
                                }
                            }
                        }
                    }
                }

                if (validBeacon) {
                    if (hasValidFilter()) {
                        ibeaconQueue.offer(iBeacon);
                        return;
                    }
                    host.handler.dispatchMessage(Message.obtain(host.handler, ObservationType.IBEACON.code, iBeacon));
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.log();
        }
    }

    /**
     * Decodes a scan result as an iBeacon and, when it carries Eddystone service data,
     * as an Eddystone beacon.
     *
     * @param result the scan result
     * @param timestamp the timestamp to apply to the decoded beacons
     */
    final void processScanResult(ScanResult result, long timestamp) {
        // A result without a scan record has nothing to decode.
        if (result.getScanRecord() == null) {
            return;
        }
        // The same record is offered to both decoders, so one advertisement can yield both an
        // iBeacon and an Eddystone observation.
        processIBeacon(result.getRssi(), result.getScanRecord().getBytes(), timestamp);
        ScanRecord record = result.getScanRecord();
        if (record.getServiceData(EDDYSTONE_UUID) != null && host.handler != null) {
            byte[] data = record.getServiceData(EDDYSTONE_UUID);
            if (data.length < 2) {
                return;
            }

            // the frame type decides the length of the beacon id
            int startByte;
            // Frame 0x00 carries a 16-byte id in bytes 2 to 17, and frame 0x30 an 8-byte id in
            // bytes 2 to 9; all other frame types are ignored.
            switch (data[0]) {
                case 0x00:
                    startByte = 18;
                    break;
                case 0x30:
                    startByte = 10;
                    break;
                default:
                    return;
            }
            if (data.length < startByte) {
                return;
            }
            // The second byte is the signed calibrated power, which is why it is kept as a signed
            // byte.
            byte calibratedRSSI = data[1];
            byte[] beaconId = Arrays.copyOfRange(data, 2, startByte);
            EddystoneBeacon eddystoneBeacon =
                    new EddystoneBeacon.Builder()
                            .eid(ByteString.of(beaconId))
                            .mac(ByteString.encodeUtf8(result.getDevice().getAddress()))
                            .rssi(result.getRssi())
                            .timestamp(timestamp)
                            .tx((int) calibratedRSSI)
                            .build();
            if (hasValidFilter()) {
                eddystoneQueue.offer(eddystoneBeacon);
            } else {
                host.handler.dispatchMessage(Message.obtain(host.handler, ObservationType.EDDYSTONE.code, eddystoneBeacon));
            }
        }
    }

    /**
     * Publishes a non-beacon bluetooth observation to the host, or buffers it when
     * filtering is enabled.
     *
     * @param rssi the received signal strength
     * @param scanRecord the raw advertisement
     * @param address the device address
     * @param timestamp the timestamp to apply to the observation
     */
    final void processBluetooth(int rssi, byte[] scanRecord, String address, long timestamp) {
        if (host.handler != null) {
            Bluetooth bluetooth =
                    new Bluetooth.Builder()
                            .mac(ByteString.encodeUtf8(address))
                            .rssi(rssi)
                            .timestamp(timestamp)
                            .scanData(new ArrayList<>(Collections.singletonList(ByteString.of(scanRecord))))
                            .build();
            if (hasValidFilter()) {
                bluetoothQueue.offer(bluetooth);
            } else {
                host.handler.dispatchMessage(Message.obtain(host.handler, ObservationType.BLUETOOTH.code, bluetooth));
            }
        }
    }

    /**
     * Check that the timers are set for BT scanning
     *
     * @return true if the timing parameters are set, otherwise false
     */
    private boolean checkTimes() {
        // Settings arrive by message, so this may run before any settings exist.
        if (settings == null || settings.ranging == null
                || settings.ranging.maxRunTime == null || settings.ranging.minOffTime == null) {
            Logger.log();
            return false;
        }
        return true;
    }

    /**
     * Check the filter settings are valid.  A valid filter has non-zero
     * maxObservations and windowSize values.
     *
     * @return true if the filter settings are valid
     */
    final boolean hasValidFilter() {
        return settings != null && settings.ranging != null && settings.ranging.filter != null
                && settings.ranging.filter.maxObservations != null
                && settings.ranging.filter.maxObservations != 0
                && settings.ranging.filter.windowSize != null
                && settings.ranging.filter.windowSize != 0L;
    }

    /**
     * Clears the pending work of the scanner handler and schedules the end of the
     * next filter window.
     */
    private void scheduleFilterCycle() {
        if (scannerHandler != null) {
            scannerHandler.removeCallbacksAndMessages(null);
            // Clearing all callbacks here also cancels a pending scan pause or restart, so this
            // must not run between duty cycle steps; its callers do so only after startScanning or
            // at a window's end.
            scannerHandler.postDelayed(new ObservableRunnable(), settings.ranging.filter.windowSize);
        }
    }

    /**
     * The main handler for the BT Observer.
     * <p>
     * On receipt of a settings message this restarts beacon ranging with the
     * new settings; a stop message stops ranging.
     *
     * @param msg The Message object with event type and contents
     * @return always true
     */
    @Override
    public final boolean handleMessage(final Message msg) {
        // On receipt of the settings message
        // restart the BT observer loop
        if (msg.what == ControlMessage.BT_SETTINGS_MESSAGE.code) {
            Logger.log();
            // The stop-then-start order drops any callbacks still registered from the previous
            // settings before new ones replace the fields.
            settings = (AndroidBeaconSettings) msg.obj;
            stopScanning();
            startScanning();
            // Scheduling after startScanning cancels the pause that startScanning just posted, so
            // with filtering on the scan keeps running.
            if (hasValidFilter()) {
                scheduleFilterCycle();
            }
        } else if (msg.what == ControlMessage.STOP_BT.code || msg.what == ControlMessage.STOP_ALL.code) {
            stopScanning();
        }
        return true;
    }

}
