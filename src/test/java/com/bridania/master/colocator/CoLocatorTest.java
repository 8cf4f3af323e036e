package com.bridania.master.colocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.bridania.master.AppHost;
import com.bridania.master.preferences.PreferencesFactory;

import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.IBeacon;
import net.pelvevik.androidcolocator.util.LogTag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.UUID;

import okio.ByteString;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CoLocatorTest {

    /** An iBeacon advertisement: flags, then Apple's manufacturer data 02 15, UUID, major 1, minor 2, power. */
    private static final byte[] IBEACON = ByteString.decodeHex("020106" + "1aff4c000215"
            + "f7826da64fa24e988024bc5b71e0893e" + "0001" + "0002" + "c5").toByteArray();

    private StubServer mServer;
    private BluetoothAdapter mAdapter;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.pointAppAtStubServer();
        mAdapter = AppHost.app().getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(mAdapter).setEnabled(true);
        CoLocatorManager.init(AppHost.app(), "colocator-key-101");
        AppHost.runStartedServices();
    }

    private ShadowBluetoothLeScanner scanner() {
        return shadowOf(mAdapter.getBluetoothLeScanner());
    }

    private boolean sent(java.util.function.Predicate<ClientMessage> sought) {
        return mServer.coLocator.clientMessages.stream().anyMatch(sought);
    }

    @Test
    public void serverMessageStoresTheIdAndSetsTheScannerAndRadioSilence() {
        SharedPreferences settings = AppHost.app().getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), 0);
        assertTrue(AppHost.runUntil(() -> !settings.getString(LogTag.COLOCATOR_ID.toString(), "").isEmpty()
                && !scanner().getActiveScans().isEmpty(), 10000));
        UUID.fromString(settings.getString(LogTag.COLOCATOR_ID.toString(), ""));
        assertEquals("colocator-key-101", mServer.coLocator.appKeys.get(mServer.coLocator.appKeys.size() - 1));

        // The sample's radio silence is 0: what comes in goes out at once
        String token = "push-" + UUID.randomUUID();
        CoLocatorManager.setDeviceEndpoint(token, "device-1");
        assertTrue(AppHost.runUntil(() -> sent(message -> message.alias.stream()
                .anyMatch(alias -> alias.key.equals("pushToken") && alias.value.equals(token))), 10000));
        assertTrue(AppHost.runUntil(() -> PreferencesFactory.getActiveAppPreferences().didPostTokenToCoLocator(), 10000));
    }

    @Test
    public void iBeaconScanResultIsInTheClientMessageSent() {
        assertTrue(AppHost.runUntil(() -> !scanner().getActiveScans().isEmpty(), 10000));
        ScanResult result = new ScanResult(mAdapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(IBEACON), -60,
                SystemClock.elapsedRealtimeNanos());
        scanner().addScanResult(result);

        assertTrue(AppHost.runUntil(() -> sent(message -> !message.ibeaconMessage.isEmpty()), 10000));
        IBeacon beacon = mServer.coLocator.clientMessages.stream().filter(message -> !message.ibeaconMessage.isEmpty())
                .findFirst().get().ibeaconMessage.get(0);
        assertEquals("f7826da64fa24e988024bc5b71e0893e", beacon.uuid.hex());
        assertEquals(1, (int) beacon.major);
        assertEquals(2, (int) beacon.minor);
        assertEquals(-60, (int) beacon.rssi);
    }
}
