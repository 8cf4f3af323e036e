/*
 * Runs the CoLocator client against the StubServer under Robolectric and checks what the server
 * receives. setUp points the app at the server, enables the shadow Bluetooth adapter, initialises
 * CoLocatorManager with an app key and runs the app's started services. Tests then either feed
 * scan results through the shadow BLE scanner or push ServerMessages from the server side. Each
 * test polls with AppHost.runUntil until the server's recorded clientMessages hold the expected
 * data. Some tests read CoLocator's static connector by reflection to reach its handler, socket,
 * scanner and connection flag.
 */
package com.bridania.master.colocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.SharedPreferences;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;

import com.bridania.master.AppHost;
import com.bridania.master.preferences.PreferencesFactory;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketState;

import net.pelvevik.androidcolocator.CoLocator;
import net.pelvevik.androidcolocator.connection.ServerConnector;
import net.pelvevik.androidcolocator.messaging.AndroidBeaconSettings;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.IBeacon;
import net.pelvevik.androidcolocator.messaging.LocationMessage;
import net.pelvevik.androidcolocator.messaging.ServerMessage;
import net.pelvevik.androidcolocator.util.Command;
import net.pelvevik.androidcolocator.util.LogTag;
import net.pelvevik.androidcolocator.util.MessageType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okio.ByteString;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CoLocatorTest {

    /** An iBeacon advertisement: flags, then Apple's manufacturer data 02 15, UUID, major 1, minor 2, power. */
    private static final byte[] IBEACON = ByteString.decodeHex("020106" + "1aff4c000215"
            + "f7826da64fa24e988024bc5b71e0893e" + "0001" + "0002" + "c5").toByteArray();

    /**
     * Returned by pointAppAtStubServer; its coLocator part records the app keys and client
     * messages it receives, and its send pushes ServerMessages to the app.
     */
    private StubServer mServer;
    /**
     * Taken from the app's BluetoothManager, so its shadow is the one whose scanner the app uses.
     */
    private BluetoothAdapter mAdapter;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.pointAppAtStubServer();
        mAdapter = AppHost.app().getSystemService(BluetoothManager.class).getAdapter();
        // The adapter is enabled before the services run, so the client can find Bluetooth on when
        // it starts.
        shadowOf(mAdapter).setEnabled(true);
        CoLocatorManager.init(AppHost.app(), "colocator-key-101");
        AppHost.runStartedServices();
    }

    /**
     * The scanner is looked up again on every call, so each poll sees the current list of active
     * scans.
     */
    private ShadowBluetoothLeScanner scanner() {
        return shadowOf(mAdapter.getBluetoothLeScanner());
    }

    /**
     * Checks every message recorded so far; inside runUntil it is evaluated again on each poll
     * until one matches.
     */
    private boolean sent(java.util.function.Predicate<ClientMessage> sought) {
        return mServer.coLocator.clientMessages.stream().anyMatch(sought);
    }

    /**
     * Reads the private static sConnector field through ReflectionHelpers, giving whichever
     * connector is current at the moment of the call.
     */
    private static ServerConnector connector() {
        return ReflectionHelpers.getStaticField(CoLocator.class, "sConnector");
    }

    @Test
    public void serverMessageStoresTheIdAndSetsTheScannerAndRadioSilence() {
        SharedPreferences settings = AppHost.app().getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), 0);
        // Waits up to 10000 ms for both conditions: a stored ColocatorId and at least one active
        // scan.
        assertTrue(AppHost.runUntil(() -> !settings.getString(LogTag.COLOCATOR_ID.toString(), "").isEmpty()
                && !scanner().getActiveScans().isEmpty(), 10000));
        // UUID.fromString throws IllegalArgumentException if the stored ID is not in UUID form,
        // which fails the test without an assert.
        UUID.fromString(settings.getString(LogTag.COLOCATOR_ID.toString(), ""));
        // The last app key is the one most recently received, so earlier connections in the same
        // JVM do not affect this check.
        assertEquals("colocator-key-101", mServer.coLocator.appKeys.get(mServer.coLocator.appKeys.size() - 1));

        // The sample's radio silence is 0: what comes in goes out at once
        String token = "push-" + UUID.randomUUID();
        // The random suffix makes the token unique, so a match below can only come from this call.
        CoLocatorManager.setDeviceEndpoint(token, "device-1");
        // Matches only an alias whose key is pushToken and whose value is this exact token.
        assertTrue(AppHost.runUntil(() -> sent(message -> message.alias.stream()
                .anyMatch(alias -> alias.key.equals("pushToken") && alias.value.equals(token))), 10000));
        // The active app's preferences must also record that the token was posted.
        assertTrue(AppHost.runUntil(() -> PreferencesFactory.getActiveAppPreferences().didPostTokenToCoLocator(), 10000));
    }

    @Test
    public void iBeaconScanResultIsInTheClientMessageSent() {
        // Results can only reach the client once its scan is active, so the test waits for that
        // first.
        assertTrue(AppHost.runUntil(() -> !scanner().getActiveScans().isEmpty(), 10000));
        // RSSI -60 and the current elapsed-realtime timestamp; the RSSI comes back in the beacon
        // check below.
        ScanResult result = new ScanResult(mAdapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(IBEACON), -60,
                SystemClock.elapsedRealtimeNanos());
        scanner().addScanResult(result);

        // Waits for any client message carrying at least one iBeacon, then takes the first beacon
        // of the first such message.
        assertTrue(AppHost.runUntil(() -> sent(message -> !message.ibeaconMessage.isEmpty()), 10000));
        IBeacon beacon = mServer.coLocator.clientMessages.stream().filter(message -> !message.ibeaconMessage.isEmpty())
                .findFirst().get().ibeaconMessage.get(0);
        // The UUID is compared as the hex of the bytes in IBEACON, and the RSSI as the -60 passed
        // to the ScanResult.
        assertEquals("f7826da64fa24e988024bc5b71e0893e", beacon.uuid.hex());
        assertEquals(1, (int) beacon.major);
        assertEquals(2, (int) beacon.minor);
        assertEquals(-60, (int) beacon.rssi);
    }

    @Test
    public void nonBeaconScanPublishesBatchedResultsAndThoseWithoutARecord() {
        assertTrue(AppHost.runUntil(() -> !scanner().getActiveScans().isEmpty(), 10000));
        // Turns on the non-beacon scan with a 10000 ms maximum run time and a 5000 ms minimum off
        // time.
        mServer.coLocator.send(new ServerMessage.Builder().androidSettings(new ServerMessage.AndroidSettings.Builder()
                .beaconSettings(new AndroidBeaconSettings.Builder().ranging(new AndroidBeaconSettings.Ranging.Builder()
                        .nonBeaconScan(true).maxRunTime(10000L).minOffTime(5000L).build()).build()).build()).build());
        // The beacon scan and the non-beacon scan, each taking every advertisement
        assertTrue(AppHost.runUntil(() -> scanner().getActiveScans().size() == 2, 10000));
        // One timestamp is shared by every result fed in below.
        long now = SystemClock.elapsedRealtimeNanos();
        // Each scan's callback is called directly, so both the batch path and the single-result
        // path are used on both scans.
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner().getActiveScans()) {
            scan.scanCallback().onBatchScanResults(List.of(new ScanResult(mAdapter.getRemoteDevice("00:11:22:33:44:66"),
                    ScanRecord.parseFromBytes(IBEACON), -70, now)));
            // A null ScanRecord gives a result without a record, which must still be published.
            scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    new ScanResult(mAdapter.getRemoteDevice("00:11:22:33:44:77"), null, -80, now));
        }
        // Both addresses must appear; the mac field is compared through its UTF-8 text.
        for (String mac : new String[] {"00:11:22:33:44:66", "00:11:22:33:44:77"}) {
            assertTrue(AppHost.runUntil(() -> sent(message -> message.bluetoothMessage.stream()
                    .anyMatch(bluetooth -> bluetooth.mac.utf8().equals(mac))), 10000));
        }
    }

    @Test
    public void dataQueuedWhenTheServerChangesRadioSilenceIsSent() throws Exception {
        assertTrue(AppHost.runUntil(() -> !scanner().getActiveScans().isEmpty(), 10000));
        // Taken after the scan is active, so the connector is the one built for this connection.
        ServerConnector connector = connector();
        // A location waits on the connector's busy thread while the new radio silence comes in
        CountDownLatch busy = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        // The posted runnable holds the connector's handler thread: it signals busy, then blocks
        // on done for up to 10 seconds, so later messages queue behind it.
        connector.handler.post(() -> {
            busy.countDown();
            try {
                done.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // Waiting here makes sure the thread is already held before the location is queued.
        busy.await();
        LocationMessage location = new LocationMessage.Builder().latitude(59.9127).longitude(10.7461).timestamp(1L).build();
        // The location is queued behind the blocking runnable and cannot be handled until done is
        // released.
        Message.obtain(connector.handler, MessageType.LOCATION.value, location).sendToTarget();
        // Sets radio silence to 100 ms; androidSettings is present but empty.
        mServer.coLocator.send(new ServerMessage.Builder()
                .globalSettings(new ServerMessage.GlobalSettings.Builder().radioSilence(100L).build())
                .androidSettings(new ServerMessage.AndroidSettings.Builder().build()).build());
        // The settings are through once the scanner's stop, which comes after them, waits there too
        assertTrue(AppHost.runUntil(() -> connector.beaconScanner.getHandler().hasMessages(Command.STOP_BT.value), 10000));
        // Releases the handler thread, so the queued location is handled only after the new radio
        // silence has been applied.
        done.countDown();
        // The sent location is found by its latitude, 59.9127.
        assertTrue(AppHost.runUntil(() -> sent(message -> message.locationMessage.stream()
                .anyMatch(sentLocation -> location.latitude.equals(sentLocation.latitude))), 10000));
    }

    @Test
    public void leavingDozeClosesTheEarlierSocket() {
        assertTrue(AppHost.runUntil(() -> !scanner().getActiveScans().isEmpty(), 10000));
        ServerConnector connector = connector();
        // Kept so its state can be checked after the client reconnects.
        WebSocket first = connector.socket;
        // The shadow lets the test switch device idle mode on and off.
        ShadowPowerManager power = shadowOf(AppHost.app().getSystemService(PowerManager.class));
        // A send in doze marks the link down, and one after it connects again
        power.setIsDeviceIdleMode(true);
        // The alias send goes out while idle mode is on, and the connected flag is expected to
        // drop.
        CoLocator.addAlias(AppHost.app(), "doze", "on");
        assertTrue(AppHost.runUntil(() -> !connector.connected, 10000));
        power.setIsDeviceIdleMode(false);
        // With idle mode off, this second alias must reach the server, which shows the link came
        // back.
        CoLocator.addAlias(AppHost.app(), "doze", "off");
        assertTrue(AppHost.runUntil(() -> sent(message -> message.alias.stream().anyMatch(alias -> alias.value.equals("off"))), 10000));
        // The socket from before doze must end up CLOSED, not left open beside the new one.
        assertTrue(AppHost.runUntil(() -> first.getState() == WebSocketState.CLOSED, 10000));
    }
}
