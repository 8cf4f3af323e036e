/*
 * Scans Wi-Fi at the interval set by the server and forwards each access point seen to the
 * connector's handler as a WifiMessage. run() must run on a thread of its own: it creates the
 * looper and handler there, then registers with the connector, so getHandler returns null until
 * then. Settings and stop messages both tear down the scan loop and the receiver. A settings
 * message with a positive interval then starts both again. The scan runnable calls startScan and
 * reposts itself, and results come back through onReceive on the same handler, so interval and
 * registered are only touched on that thread.
 */
package net.pelvevik.androidcolocator.sensors.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import net.pelvevik.androidcolocator.connection.ServerConnector;
import net.pelvevik.androidcolocator.messaging.AndroidWifiSettings;
import net.pelvevik.androidcolocator.messaging.WifiMessage;
import net.pelvevik.androidcolocator.sensors.MessageTarget;
import net.pelvevik.androidcolocator.util.Command;
import net.pelvevik.androidcolocator.util.Logger;
import net.pelvevik.androidcolocator.util.MessageType;
import net.pelvevik.androidcolocator.util.TimeUtils;

/**
 * Runs on a thread of its own: scans Wi-Fi every interval of the server's Wi-Fi settings and hands
 * the access points seen to the connector.
 */
public final class WifiScanner extends BroadcastReceiver implements Runnable, MessageTarget, Handler.Callback {

    private final Context context;
    private final ServerConnector connector;
    private final WifiManager wifiManager;
    /**
     * Volatile because run() sets it on the scanner thread while other threads read it through
     * getHandler.
     */
    private volatile Handler handler;
    private long interval;
    private boolean registered;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            wifiManager.startScan();
            // Reposting after each scan keeps the loop going until removeCallbacks stops it; with
            // interval 30000, scans start at 0, 30 s, 60 s and so on.
            handler.postDelayed(this, interval);
        }
    };

    public WifiScanner(Context context, ServerConnector connector) {
        this.context = context;
        this.connector = connector;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper(), this);
        // Registered only after the handler exists, so getHandler already returns a handler once
        // the connector holds this listener.
        connector.addListener(this);
        // Blocks this thread, handling messages until the looper quits.
        Looper.loop();
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == Command.WIFI_SETTINGS_MESSAGE.value || msg.what == Command.STOP_WIFI.value) {
            // Both kinds tear down first, so a new settings message never leaves two scan loops or
            // two receivers running.
            handler.removeCallbacks(scan);
            // The flag prevents a second unregisterReceiver call, which would throw
            // IllegalArgumentException.
            if (registered) {
                context.unregisterReceiver(this);
                registered = false;
            }
            AndroidWifiSettings settings = (AndroidWifiSettings) msg.obj;
            // A null settings object, a missing, zero or negative interval, or no WifiManager
            // leaves scanning stopped.
            if (settings != null && settings.interval != null && settings.interval > 0 && wifiManager != null) {
                interval = settings.interval;
                // Given the handler, so onReceive runs on this thread, like the scan loop.
                context.registerReceiver(this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION), null, handler);
                registered = true;
                // post starts the first scan at once instead of after one interval.
                handler.post(scan);
            }
        }
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Every result of one batch gets the same timestamp.
            long now = TimeUtils.getTime(context);
            for (ScanResult result : wifiManager.getScanResults()) {
                WifiMessage message = new WifiMessage.Builder().bssid(result.BSSID).rssi(result.level).timestamp(now).build();
                // One message per access point, so a scan that sees 12 of them sends 12 messages.
                Message.obtain(connector.handler, MessageType.WIFI.value, message).sendToTarget();
            }
        } catch (SecurityException e) {
            // If getScanResults throws SecurityException, the rest of the batch is dropped after
            // logging, while messages already sent stay sent.
            Logger.error();
        }
    }
}
