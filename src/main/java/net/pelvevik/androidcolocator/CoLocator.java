package net.pelvevik.androidcolocator;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import java.util.Collections;

import net.pelvevik.androidcolocator.connection.ServerConnector;
import net.pelvevik.androidcolocator.service.CoLocatorService;
import net.pelvevik.androidcolocator.util.LogTag;

/**
 * The library's entry: keeps the server address and starts the service whose connector sends the
 * device's data to the CoLocator server.
 */
public final class CoLocator {

    /**
     * Set on each init from the host app's debuggable flag, so it follows that app's build.
     */
    private static boolean sDebugging;
    private static ServerConnector sConnector;

    /**
     * Connects the device to the server at that address (its scheme is always taken as wss).
     */
    public static void init(Context context, String serverUri) {
        sDebugging = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Stored before the service starts; apply() changes the in-memory preferences at once and
        // writes to disk later.
        context.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE).edit()
                .putString(LogTag.URI.toString(), serverUri).apply();
        // A second init does not make a second connector, because start() keeps one per process.
        context.startService(new Intent(context, CoLocatorService.class));
    }

    public static boolean isDebugging() {
        return sDebugging;
    }

    /**
     * Names the device to the server under the key: sent now when connected and on every
     * connection.
     */
    public static synchronized void addAlias(Context context, final String key, final String value) {
        // Kept in its own preference file, apart from the one that holds the address.
        context.getSharedPreferences("net.pelvevik.androidcolocator", Context.MODE_PRIVATE).edit()
                .putString(key, value).apply();
        // Captured, so the posted send uses this connector even if stop() clears sConnector first.
        final ServerConnector connector = sConnector;
        // Without a running connector and its handler, the alias is only stored.
        if (connector != null && connector.handler != null) {
            connector.aliases.put(key, value);
            connector.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the new alias is sent, on the connector's own thread.
                    connector.sendAliases(Collections.singletonMap(key, value));
                }
            });
        }
    }

    /**
     * Starts the one connector of the process for the service.
     */
    public static synchronized void start(Service service) {
        // One connector per process; later calls do nothing until stop().
        if (sConnector == null) {
            // The application context, so the connector does not keep the calling context alive.
            sConnector = new ServerConnector(service.getApplicationContext(), service);
            sConnector.start();
        }
    }

    /**
     * Stops the connector, its scanners and its connection.
     */
    public static synchronized void stop() {
        if (sConnector != null) {
            if (sConnector.beaconScanner != null) {
                // Scanners are stopped first, then the socket and the connector's thread.
                sConnector.beaconScanner.stopScanning();
            }
            if (sConnector.wifiScanner != null && sConnector.wifiScanner.getHandler() != null) {
                sConnector.wifiScanner.getHandler().getLooper().quit();
            }
            if (sConnector.socket != null) {
                sConnector.socket.disconnect();
            }
            sConnector.quit();
            // Cleared, so the next start() makes a new connector.
            sConnector = null;
        }
    }
}
