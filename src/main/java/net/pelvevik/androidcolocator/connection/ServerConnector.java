/*
 * Collects sensor and device messages, buffers them, and sends them to a server over a secure
 * WebSocket as protobuf ClientMessages, while applying the settings the server sends back.
 * onLooperPrepared builds the scanners and a handler that passes every message to dispatchMessage,
 * which adds it to the MessageBuffer. sendMessages drains the buffer on a radio-silence timer, at
 * once when radio silence is 0, on connect, and after each received frame. Drained ids stay
 * pending until a frame from the server removes them from the buffer, or a send error hands them
 * back. Incoming ServerMessages are persisted and replayed at the next start, update the id and
 * timer, and reach listeners as start or stop commands; reconnects go through ReconnectHandler.
 */
package net.pelvevik.androidcolocator.connection;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.neovisionaries.ws.client.HostnameUnverifiedException;
import com.neovisionaries.ws.client.OpeningHandshakeException;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import net.pelvevik.androidcolocator.CoLocator;
import net.pelvevik.androidcolocator.core.ScannerHost;
import net.pelvevik.androidcolocator.sensors.MessageTarget;
import net.pelvevik.androidcolocator.scanner.BeaconScanner;
import net.pelvevik.androidcolocator.sensors.location.LocationScanner;
import net.pelvevik.androidcolocator.sensors.location.LocationProvider;
import net.pelvevik.androidcolocator.sensors.wifi.WifiScanner;
import net.pelvevik.androidcolocator.util.BroadcastAction;
import net.pelvevik.androidcolocator.util.Command;
import net.pelvevik.androidcolocator.util.LogTag;
import net.pelvevik.androidcolocator.util.Logger;
import net.pelvevik.androidcolocator.util.MessageType;
import net.pelvevik.androidcolocator.util.TimeUtils;
import net.pelvevik.androidcolocator.messaging.AliasMessage;
import net.pelvevik.androidcolocator.messaging.Battery;
import net.pelvevik.androidcolocator.messaging.Bluetooth;
import net.pelvevik.androidcolocator.messaging.Capability;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.EddystoneBeacon;
import net.pelvevik.androidcolocator.messaging.IBeacon;
import net.pelvevik.androidcolocator.messaging.LocationMessage;
import net.pelvevik.androidcolocator.messaging.ServerMessage;
import net.pelvevik.androidcolocator.messaging.UserInputLocationMessage;
import net.pelvevik.androidcolocator.messaging.WifiMessage;
import net.pelvevik.androidcolocator.messaging.WifiRTTMessage;
import net.pelvevik.androidcolocator.service.ForegroundNotifier;

import org.altbeacon.beacon.BeaconTransmitter;

/**
 * Owns the server link and the scanners, which post their results to the handler it gets from
 * ScannerHost.
 */
public final class ServerConnector extends ScannerHost {

    // == Connectivity ==
    // Context
    final PowerManager powerManager;
    /**
     * The app context, used for preferences, system services and broadcasts.
     */
    public final Context context;
    // Server endpoint
    private Uri serverUri;
    // Device identification
    public UUID deviceId;
    /**
     * Alias pairs loaded in the constructor from the preference file named after the package;
     * onConnected sends the whole map again on each connection when it is not empty.
     */
    public final Map<String, String> aliases = new HashMap<>();
    // Server connection
    private Wire serializer;
    /**
     * The current socket; connect replaces it and clears the old socket's listeners first.
     */
    public WebSocket socket;
    // Connection info, also set by the socket's callbacks on the library's threads
    public volatile boolean connected = false;
    /**
     * The last doze state seen by ensureConnected, so only a change between idle and not idle
     * marks the link down or reconnects.
     */
    private boolean deviceIdle = false;

    // Buffer of device data waiting to be serialized and sent to the server. The pending ids are
    // used only while holding this connector's lock, as the socket's callbacks use them on the
    // library's threads.
    private MessageBuffer messageBuffer;
    /**
     * Buffer keys of the batch in flight: onFrame removes those entries from the buffer, while
     * onSendError and failed sends clear the ids so the entries go out again.
     */
    private List<Integer> pendingIds = new ArrayList<>();

    // The token of the radio silence timer on the handler
    private final Object flushToken = new Object();

    // Connection handling
    public ReconnectHandler reconnector;

    /**
     * Holds the service and the notification text, icon and channel used to start or stop
     * foreground mode when server settings ask for it.
     */
    private ForegroundNotifier foregroundHelper;

    // Set of listeners that receive the settings and commands coming from the server
    final Set<MessageTarget> listeners = new HashSet<>();

    /**
     * The scanners are created in onLooperPrepared with this connector as host, and are null
     * before that.
     */
    public LocationProvider locationProvider;
    public LocationScanner locationScanner;
    public BeaconScanner beaconScanner;
    public WifiScanner wifiScanner;

    // The number of messages sent, broadcast while debugging.
    private int messagesSentCount = 0;

    // The intent that is broadcast with connection and sending statistics.
    // Only sent if CoLocator.isDebugging() is true.
    private final Intent statsIntent = new Intent(BroadcastAction.BROADCAST_ACTION_STATS.toString());

    // The time period after which items cached on the phone's memory are pushed to the server
    private Long radioSilenceMillis = 120000L;

    // Indicates whether the app is in survey mode or not.
    public boolean surveyMode = false;

    // The device battery level
    // Will be sent only when it changes
    private int lastBatteryLevel = -1;

    // A cached set of sensor and system parameters sent when there is a change
    private Boolean lastLocationPermission;
    /**
     * Null means not yet reported, so the first batch that reaches the capability check carries a
     * full capability message.
     */
    private Boolean lastBluetoothOn;
    private Boolean lastAdvertiseSupported;
    private Boolean lastGpsOn;
    private Boolean lastForeground;
    /**
     * Failed sends reset only this field to null, which is enough to make the next check resend
     * the whole capability set.
     */
    private Boolean lastHasBle;

    // A cached set of parameters passed to the server when it changes
    private Long lastExpiryTime;
    // The expiry time reported to the server in the capability message
    public Long expiryTime;

    /**
     * The name of the preference file the constructor reads the aliases from.
     */
    private final String packageName = "net.pelvevik.androidcolocator";

    // ==

    public ServerConnector(Context context, Service service) {
        super("Server_Connector");

        this.context = context;
        // Used by ensureConnected to read doze mode on Android M and later.
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Notification text, icon and channel are read from preferences once, here;
        // handleServerMessage checks this snapshot, while sendMessages reads them fresh for the
        // capability flag.
        foregroundHelper = new ForegroundNotifier(service, context, getNotificationText(), getNotificationIcon(), getNotificationChannelId());

        try {
            SharedPreferences prefs = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
            Map<String, ?> allPrefs = prefs.getAll();
            if (allPrefs != null) {
                // Every stored preference becomes an alias, its value turned to a string; a
                // failure, such as a null value, is logged and keeps the aliases read so far.
                for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
                    aliases.put(entry.getKey(), entry.getValue().toString());
                }
            }
        } catch (Exception e) {
            Logger.info();
        }
    }

    /**
     * Strips characters such as quotes, brackets, spaces and percent signs, then URL-encodes the
     * rest as UTF-8: "a b&c" becomes "ab&c" and then "ab%26c". Stripped characters are dropped,
     * not escaped. It returns "" only when UTF-8 encoding throws.
     */
    private static String encodeQueryValue(final String value) {
        String temp = value;

        // Make an array containing all the characters that need to be replaced in the incoming string
        final char[] chars = {
                '"', '<', '>', '#', '%', '{', '}', '|', '^', '~', '[', ']', '`', ' '
        };

        // Remove all characters from the string
        for (char c : chars) {
            temp = temp.replace(Character.toString(c), "");
        }

        // We also need to replace apostrophe for some reason
        temp = temp.replace("'", "");

        try {
            // URLEncoder escapes '&', '=' and '+', so a value cannot start a new query parameter.
            return URLEncoder.encode(temp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Utf8? No such encoding? HA!
            Logger.error();
        }
        return "";
    }

    /**
     * Builds the wss address from the host, port and path of the stored server Uri, with device
     * details as query parameters. The id is added only once one is known, and the network type
     * only when a network is active. A Uri without a port gives -1, which leaves the URI port
     * unset.
     */
    private URI buildUri(Uri uri, UUID id) throws URISyntaxException {
        /*
         * Collect device information and pass it to the server as query parameters
         * of the WebSocket URI.
         */
        String model = Build.MODEL.replace(" ", "-");
        String os = "android";
        String version = Integer.toString(Build.VERSION.SDK_INT);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The library version string reported to the server.
        String libVersion = "2.1.0-2-gce3cffe";
        // Spaces in the model were turned into dashes first because encodeQueryValue would drop
        // them: "Pixel 4a" is sent as "Pixel-4a" rather than "Pixel4a".
        String query = "model=" + encodeQueryValue(model) + "&" + "os=" + encodeQueryValue(os) + "&" + "version=" + encodeQueryValue(version) + "&" + "androidid=" + encodeQueryValue(androidId);

        if(id != null) {
            query += "&id=" + id;
        }

        if (activeNetworkInfo != null) {
            query += "&networkType=" + encodeQueryValue(activeNetworkInfo.getTypeName());
        }

        query += "&libVersion=" + encodeQueryValue(libVersion);

        // The scheme is set to wss whatever the stored Uri says, and the result is parsed again
        // with URI.create.
        URI socketUri = new URI("wss", null, uri.getHost(), uri.getPort(), uri.getPath(), query, null);

        return URI.create(socketUri.toString());
    }

    /**
     * Sends the same command and payload to every registered listener through that listener's own
     * handler, so each target handles it on its own thread. A listener whose handler is missing or
     * whose looper thread has died is skipped with a log.
     */
    private void dispatchToListeners(int what, Message obj) {
        for (MessageTarget listener : listeners) {
            Handler handler = listener.getHandler();
            android.os.Message message = android.os.Message.obtain(listener.getHandler(), what, obj);
            if (handler == null || handler.getLooper() == null || !handler.getLooper().getThread().isAlive() || message == null) {
                Logger.info();
            } else {
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Applies a server configuration, either just received on a socket thread or replayed from
     * preferences at startup. It is stored first, so the last message received is the one replayed
     * next time; then the id, radio silence, scanner settings and foreground state are applied in
     * that order. A null message does nothing.
     */
    private void handleServerMessage(final ServerMessage serverMessage) {
        if (serverMessage != null) {
            // Handle server message received
            SharedPreferences settings = context.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            // Serialize server message byte[] and save in preferences
            String msgString = Base64.encodeToString(serverMessage.toByteArray(), Base64.DEFAULT);
            editor.putString(LogTag.STORED_SETTINGS.toString(), msgString);
            editor.apply();

            Logger.info();

            // Some handy debugging information
            if (serverMessage.globalSettings != null || serverMessage.androidSettings != null) {
                Logger.info();
            }

            // If the userId field of the server message is valid
            if (serverMessage.globalSettings != null) {
                if(serverMessage.globalSettings.id != null) {
                    // Pull the 128-bit integer out of the byte array by reading it in two chunks
                    ByteBuffer bb = ByteBuffer.wrap(serverMessage.globalSettings.id.toByteArray());
                    UUID newDeviceId = new UUID(bb.getLong(), bb.getLong());
                    Logger.info();

                    deviceId = newDeviceId;

                    // Persist device id
                    Logger.info();
                    // Store deviceId for next time
                    final SharedPreferences preferences = context.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefEditor = preferences.edit();
                    // Stored under COLOCATOR_ID, which onLooperPrepared reads at the next start,
                    // so later connections send this id in the URI.
                    prefEditor.putString(LogTag.COLOCATOR_ID.toString(), deviceId.toString());
                    prefEditor.apply();
                }
                if(serverMessage.globalSettings.radioSilence != null) {

                    // A value of 0 switches to sending on every dispatched message.
                    radioSilenceMillis = serverMessage.globalSettings.radioSilence;

                    // At 0 the running timer is not cleared here; when it next fires,
                    // scheduleFlush sees 0 and does not repost, ending the cycle.
                    if (radioSilenceMillis != 0) {
                        scheduleFlush();
                    }

                }
            }

            // Process android specific message body
            if (serverMessage.androidSettings != null) {

                // Check if Geolocation scanner needs to be stopped/restarted
                if (serverMessage.androidSettings.geoSettings != null) {
                    // Each scanner gets either its settings or a stop command, so a section
                    // missing from the message stops that scanner.
                    dispatchToListeners(Command.GEO_SETTINGS_MESSAGE.value, serverMessage.androidSettings.geoSettings);
                } else {
                    dispatchToListeners(Command.STOP_GEO.value, null);
                }

                // Check if iBeacon scanner needs to be stopped/restarted
                if (serverMessage.androidSettings.beaconSettings != null) {
                    dispatchToListeners(Command.BT_SETTINGS_MESSAGE.value, serverMessage.androidSettings.beaconSettings);
                } else {
                    dispatchToListeners(Command.STOP_BT.value, null);
                }

                // The same choice for Wi-Fi in one expression; the stop command carries a null
                // payload.
                dispatchToListeners(serverMessage.androidSettings.wifiSettings != null ? Command.WIFI_SETTINGS_MESSAGE.value : Command.STOP_WIFI.value, serverMessage.androidSettings.wifiSettings);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Foreground changes need an icon, text and channel configured in preferences;
                    // without them only a log is written.
                    if (foregroundHelper.notificationIcon != -1 && foregroundHelper.notificationText != null && foregroundHelper.channelId != null) {
                        boolean serviceActive = foregroundHelper.isForeground();
                        // A missing foregroundService flag counts as false, so it stops a
                        // foreground service that is running.
                        boolean foregroundRequired = serverMessage.androidSettings.foregroundService != null && serverMessage.androidSettings.foregroundService;
                        // Only a change of state starts or stops foreground mode, so repeated
                        // identical settings do nothing.
                        if (serviceActive != foregroundRequired) {
                            if (foregroundRequired) {
                                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(foregroundHelper.context, foregroundHelper.channelId)
                                        .setSmallIcon(foregroundHelper.notificationIcon)
                                        .setContentText(foregroundHelper.notificationText)
                                        .setOngoing(true)
                                        .setCategory(NotificationCompat.CATEGORY_SERVICE);
                                foregroundHelper.service.startForeground(1, notificationBuilder.build());
                            } else {
                                // True also removes the ongoing notification.
                                foregroundHelper.service.stopForeground(true);
                            }
                        }
                    } else {
                        Logger.info();
                    }
                }
            }
        }
    }

    /**
     * Each run of the timer sends the buffer and reposts itself radioSilenceMillis later, measured
     * with uptimeMillis, which does not advance while the device is in deep sleep.
     */
    private void scheduleFlush() {
        // Clears the pending timer, so repeated scheduling never stacks timers, and leaves the
        // scanners' data queued on this handler. For example, with 120000 ms only one flush is
        // queued every two minutes.
        handler.removeCallbacksAndMessages(flushToken);
        // At 0 no timer is posted, and dispatchMessage sends right away instead.
        if (radioSilenceMillis != 0) {
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    sendMessages();
                    scheduleFlush();
                }
            }, flushToken, SystemClock.uptimeMillis() + radioSilenceMillis);
        }
    }

    /**
     * Drains the buffer, sorts each message into the list for its type, and sends one
     * ClientMessage holding them, plus battery level and capabilities when those changed. It is
     * synchronized because it runs on the handler thread and on socket callback threads, and all
     * of them touch pendingIds and the cached values. Nothing is drained while disconnected, and
     * nothing is sent when the buffer is empty, so battery and capability changes travel only with
     * data.
     */
    private synchronized void sendMessages() {
        // Early terminate if server connection is not enabled
        if (ensureConnected()) {
            // Define space for all message types
            // Devices will only collect some of these
            List<LocationMessage> locations = new ArrayList<>();
            List<Bluetooth> bluetoothDevices = new ArrayList<>();
            List<IBeacon> iBeacons = new ArrayList<>();
            List<WifiMessage> wifi = new ArrayList<>();
            List<AliasMessage> aliasList = new ArrayList<>();
            List<UserInputLocationMessage> userInputLocations = new ArrayList<>();
            List<WifiRTTMessage> wifiRTTMessages = new ArrayList<>();
            List<EddystoneBeacon> eddystoneBeacons = new ArrayList<>();

            // Retrieve all currently buffered messages
            Map<Integer, android.os.Message> messages = messageBuffer.drain();

            if (!messages.isEmpty()) {

                // Iterate through all messages in the queue
                for (Map.Entry<Integer, android.os.Message> entry : messages.entrySet()) {
                    try {

                        android.os.Message message = entry.getValue();

                        if (message != null) {
                            // Assign the object from the message to it's respective item in Colocator message
                            switch (MessageType.fromValue(message.what)) {
                                case LOCATION:
                                    locations.add((LocationMessage) message.obj);
                                    break;
                                case BLUETOOTH:
                                    bluetoothDevices.add((Bluetooth) message.obj);
                                    break;
                                case IBEACON:
                                    iBeacons.add((IBeacon) message.obj);
                                    break;
                                case WIFI:
                                    wifi.add((WifiMessage) message.obj);
                                    break;
                                case ALIAS:
                                    aliasList.add((AliasMessage) message.obj);
                                    break;
                                case USER_LOCATION:
                                    userInputLocations.add((UserInputLocationMessage) message.obj);
                                    break;
                                case WIFI_RTT:
                                    wifiRTTMessages.add((WifiRTTMessage) message.obj);
                                    break;
                                case EDDYSTONE:
                                    eddystoneBeacons.add((EddystoneBeacon) message.obj);
                            }

                            // The id is recorded as pending only when the message was sorted, so a
                            // null or failed entry is not removed by the next acknowledgment.
                            pendingIds.add(entry.getKey());
                        }
                        // Some matching issue? get lost, no message for you.
                    } catch (IllegalArgumentException iae) {
                        // An IllegalArgumentException skips only this message; the rest of the
                        // batch goes on.
                        Logger.error();
                    }
                }

                ClientMessage.Builder clientMessageBuilder = new ClientMessage.Builder();

                // Send data
                if (locations.size() +
                        bluetoothDevices.size() +
                        iBeacons.size() +
                        wifi.size() +
                        aliasList.size() +
                        userInputLocations.size() +
                        wifiRTTMessages.size() +
                        eddystoneBeacons.size() > 0) {

                    // The lists and sentTime are set only when at least one item was sorted;
                    // battery and capability may still be added to an otherwise empty message.
                    clientMessageBuilder.locationMessage(locations).
                            bluetoothMessage(bluetoothDevices).
                            ibeaconMessage(iBeacons).
                            wifiMessage(wifi).
                            userInputLocationMessage(userInputLocations).
                            alias(aliasList).
                            wifiRttMessage(wifiRTTMessages).
                            eddystonemessage(eddystoneBeacons).
                            sentTime(TimeUtils.getTime(context)).
                            surveryMode(surveyMode);
                }

                // A null receiver returns the last sticky battery broadcast without registering
                // anything.
                Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                if (batteryIntent != null) {
                    int battery = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    // The first check compares against -1, so the first batch includes the level
                    // and later ones only on change: 80 then 80 sends nothing, then 79 sends 79.
                    if (battery != this.lastBatteryLevel) {
                        this.lastBatteryLevel = battery;
                        clientMessageBuilder.battery(new Battery.Builder().battery(this.lastBatteryLevel).build()).sentTime(TimeUtils.getTime(context));
                    }
                }

                boolean hasBle = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
                // AltBeacon returns 0 when advertising is supported; any other value gives a
                // reason it is not.
                boolean canAdvertise = BeaconTransmitter.checkTransmissionSupported(context) == 0;
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                boolean bluetoothOn = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
                // Location permission counts as granted only when both fine and coarse location
                // are granted.
                boolean locationPerm = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                boolean gpsOn = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
                // Reports whether a notification is configured in preferences, not whether the
                // service is in the foreground right now.
                boolean foregroundEnabled = getNotificationText() != null && getNotificationIcon() != -1 && getNotificationChannelId() != null;

                // If a single value has changed
                if (lastHasBle == null || lastHasBle != hasBle ||
                        lastAdvertiseSupported == null || lastAdvertiseSupported != canAdvertise ||
                        lastBluetoothOn == null || lastBluetoothOn != bluetoothOn ||
                        lastLocationPermission == null || lastLocationPermission != locationPerm ||
                        lastGpsOn == null || lastGpsOn != gpsOn ||
                        lastForeground == null || lastForeground != foregroundEnabled ||
                        (expiryTime != null && !expiryTime.equals(lastExpiryTime))) {

                    // All values are cached together, so the next batch compares against what was
                    // just sent; an expiry time that goes back to null does not trigger a resend.
                    lastHasBle = hasBle;
                    lastAdvertiseSupported = canAdvertise;
                    lastBluetoothOn = bluetoothOn;
                    lastLocationPermission = locationPerm;
                    lastGpsOn = gpsOn;
                    lastForeground = foregroundEnabled;
                    lastExpiryTime = expiryTime;

                    // Send all parameters to the server
                    Capability.Builder capabilityMessage = new Capability.Builder()
                            .hasBle(lastHasBle)
                            .canAdvertise(lastAdvertiseSupported)
                            .isBTOn(lastBluetoothOn)
                            .hasLocationPermission(lastLocationPermission)
                            .isGPSOn(lastGpsOn)
                            .foregroundService(lastForeground)
                            .expiryTime(expiryTime);

                    // Add it to the client message
                    clientMessageBuilder.capability(capabilityMessage.build());
                }

                // Build ClientMessage
                Message clientMessage = clientMessageBuilder.build();

                // Send if connected and message in existence
                if (ensureConnected() && clientMessage != null) {
                    // The connection is checked again here, since the first check came before the
                    // drain.
                    try {

                        if (CoLocator.isDebugging()) {
                            // The counter rises before sendBinary, so a send that fails is counted
                            // too.
                            messagesSentCount++;
                            statsIntent.putExtra("messagesSent", messagesSentCount);
                            context.sendBroadcast(statsIntent);
                        }

                        Logger.info();
                        // The drained ids stay pending until onFrame removes their entries or
                        // onSendError releases them.
                        socket.sendBinary(clientMessage.toByteArray());
                    } catch (Exception e) {
                        Logger.error();
                        // If live sending fails, the drained items stay in the buffer, no longer
                        // pending, for the next drain, and the battery and capability go again
                        pendingIds.removeAll(messages.keySet());
                        lastBatteryLevel = -1;
                        lastHasBle = null;
                    }
                } else if (clientMessage != null) {
                    Logger.info();
                    // If server connection is not enabled, likewise
                    pendingIds.removeAll(messages.keySet());
                    lastBatteryLevel = -1;
                    lastHasBle = null;
                }
            }
        }
    }

    /**
     * Returns whether the link is up, and starts recovery when it is not. On Android M and later
     * it first follows doze: entering idle marks the link down without closing the socket, and
     * leaving idle reconnects at once. A missing socket triggers a direct connect, a closed one
     * only marks the link down, and any down state gets a reconnect scheduled unless one already
     * is.
     */
    private boolean ensureConnected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean newDeviceIdle = this.powerManager.isDeviceIdleMode();
            if (deviceIdle != newDeviceIdle) {
                deviceIdle = newDeviceIdle;
                if (deviceIdle) {
                    connected = false;
                } else {
                    connect();
                }
            }
        }

        if (socket == null) {
            Logger.info();
            connected = false;
            connect();
        } else if (!socket.isOpen()) {
            connected = false;
        }

        if (!connected && !reconnector.scheduled) {
            reconnector.schedule();
        }

        return connected;
    }

    /**
     * A null text or channel, or an icon of -1, means no foreground notification is configured.
     */
    private String getNotificationText() {
        SharedPreferences settings = context.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE);
        return settings.getString(LogTag.NOTIFICATION_TEXT.toString(), null);
    }

    private int getNotificationIcon() {
        SharedPreferences settings = context.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE);
        return settings.getInt(LogTag.NOTIFICATION_ICON.toString(), -1);
    }

    private String getNotificationChannelId() {
        SharedPreferences settings = context.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE);
        return settings.getString(LogTag.NOTIFICATION_CHANNEL_ID.toString(), null);
    }

    /**
     * Opens a new TLS WebSocket to the address built from serverUri and deviceId, replacing any
     * earlier socket, and blocks until the handshake ends. Handshake failures schedule a retry; a
     * failure to build the URI or the TLS context is only logged and schedules nothing here.
     */
    final void connect() {
        try {
            // Make sure the security provider is up to date before opening the TLS connection
            try {
                // Updates the platform security provider through Google Play services; if that
                // fails, the connection goes ahead with the existing provider.
                ProviderInstaller.installIfNeeded(context);
            } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                Logger.info();
            }

            Logger.info();
            URI uri = buildUri(serverUri, deviceId);
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // Null managers and a null random source select the platform defaults for keys, trust
            // and randomness.
            sslContext.init(null, null, null);
            WebSocketFactory factory = new WebSocketFactory();
            factory.setSSLContext(sslContext);
            // With host name checking on, a certificate for another host fails with
            // HostnameUnverifiedException.
            factory.setVerifyHostname(true);
            // A retry or leaving doze may find the earlier socket still open: it is closed, and
            // its listener removed so that it cannot mark the new link as down.
            if (socket != null) {
                socket.clearListeners();
                socket.disconnect();
            }
            socket = factory.createSocket(uri);
            socket.addListener(new SocketListener());

            boolean success = true;

            try {
                socket.connect();
                // A successful handshake cancels any pending retry and resets the reconnector's
                // retry state, with its delay back to 1000.
                reconnector.cancel();
                reconnector.retryDelay = 1000;
                reconnector.pendingRetry = null;
                reconnector.retrying = false;
            } catch (OpeningHandshakeException e) {
                // A violation against the WebSocket protocol was detected
                // during the opening handshake.
                Logger.error();
                success = false;
            } catch (HostnameUnverifiedException e) {
                // The certificate of the peer does not match the expected hostname.
                Logger.error();
                success = false;
            } catch (WebSocketException e) {
                // Failed to establish a WebSocket connection.
                Logger.error();
                success = false;
            }
            if (!success) {
                reconnector.schedule();
            }
        } catch (URISyntaxException | NoSuchAlgorithmException | KeyManagementException | IOException e) {
            Logger.error();
        }
    }

    /**
     * Entry point for every scanner message, called on this thread by the handler and directly by
     * sendAliases. A message that arrives before onLooperPrepared creates the buffer is dropped
     * with a log. With radio silence 0 each message triggers a send at once; otherwise it waits
     * for the timer, a connect or an acknowledgment.
     */
    public final void dispatchMessage(android.os.Message message) {
        if (messageBuffer != null) {
            messageBuffer.add(message);
        } else {
            Logger.info();
        }
        if (radioSilenceMillis == 0) {
            sendMessages();
        }
    }

    /**
     * Wraps each alias pair in an ALIAS message and buffers it at once instead of posting it to
     * the handler; pairs with a null key or value are skipped, and the stored alias map is left
     * unchanged.
     */
    public final void sendAliases(Map<String, String> aliases) {
        for (Map.Entry<String, String> entry : aliases.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                AliasMessage alias = new AliasMessage.Builder().key(entry.getKey()).value(entry.getValue()).build();
                dispatchMessage(android.os.Message.obtain(handler, MessageType.ALIAS.value, alias));
            }
        }
    }

    /**
     * Listeners are kept in a HashSet, so adding an equal target twice registers it once; each
     * listener receives every command and settings message sent through dispatchToListeners.
     */
    public final void addListener(MessageTarget target) {
        listeners.add(target);
    }

    /**
     * Sets everything up when this connector's looper is ready, in an order that matters:
     * scanners, the handler, replay of stored settings, the doze receiver, the saved id and server
     * address, the buffer, the reconnector, and last the first connect. The reconnector must exist
     * before connect, which uses it when the handshake succeeds or fails.
     */
    @Override
    protected final void onLooperPrepared() {

        Logger.info();

        this.locationProvider = new LocationProvider(context, this);
        this.locationScanner = new LocationScanner(context, this);
        this.beaconScanner = new BeaconScanner(context, this);
        this.wifiScanner = new WifiScanner(context, this);

        // The Wi-Fi scanner runs on its own thread, named Colocator_WIFI, while the other scanners
        // post to this host.
        Thread wifiThread = new Thread(this.wifiScanner);
        wifiThread.setName("Colocator_WIFI");
        wifiThread.start();

        // Every scanner message lands in dispatchMessage on this thread. The socket's callbacks
        // send from the library's threads, so sending holds this connector's lock.
        handler = new Handler(getLooper()) {
            @Override
            public final void handleMessage(android.os.Message msg) {
                ServerConnector.this.dispatchMessage(msg);
            }
        };

        SharedPreferences settings = context.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE);
        // Read before the stored settings are replayed; it later replaces any id the replay
        // assigned.
        String storedDeviceId = settings.getString(LogTag.COLOCATOR_ID.toString(), "");

        // Check if stored server user settings exist, and apply them if they do
        String storedSettings = settings.getString(LogTag.STORED_SETTINGS.toString(), null);
        serializer = new Wire();
        if (storedSettings != null) {
            // Replaying restores the scanner settings, radio silence and foreground state from the
            // last server message before any connection exists; a decode or parse failure is only
            // logged.
            try {
                byte[] serverMessageBytes = Base64.decode(storedSettings, Base64.DEFAULT);
                ServerMessage serverMessage = serializer.parseFrom(serverMessageBytes, ServerMessage.class);

                // Apply the stored server config before connecting
                this.handleServerMessage(serverMessage);

            } catch (Exception e) {
                Logger.error();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            IntentFilter intentFilter = new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
            // Registered only on Android M and later, where doze mode exists; the receiver gets
            // this connector.
            context.registerReceiver(new DeviceIdleReceiver(this), intentFilter);
        }

        // With no stored id, deviceId stays null and buildUri leaves out the id parameter until
        // the server assigns one.
        deviceId = !storedDeviceId.isEmpty() ? UUID.fromString(storedDeviceId) : null;
        Logger.info();

        serverUri = Uri.parse(settings.getString(LogTag.URI.toString(), ""));

        // The buffer is created only now, so messages dispatched before this point are dropped.
        messageBuffer = new MessageBuffer(context, handler);

        reconnector = new ReconnectHandler(this, context);

        connect();
    }

    /**
     * Socket callbacks, called on the library's threads; they set the connected flag, notify
     * listeners on changes, and drive the send-and-acknowledge cycle.
     */
    final class SocketListener extends WebSocketAdapter {

        @Override
        public final void onConnected(WebSocket webSocket, Map<String, List<String>> headers) {
            Logger.info();
            if (CoLocator.isDebugging()) {
                Logger.info();
                statsIntent.putExtra("connected", "true");
                context.sendBroadcast(statsIntent);
            }

            // Listeners get ONLINE only when the flag goes from false to true.
            if (!connected) {
                dispatchToListeners(Command.ONLINE_MESSAGE.value, null);
            }

            // Set before sendMessages, so that ensureConnected there sees the link as up.
            connected = true;

            if (!aliases.isEmpty()) {
                sendAliases(aliases);
            }

            // Sends what built up while offline, then restarts the timer from now.
            sendMessages();

            scheduleFlush();
        }

        @Override
        public final void onDisconnected(WebSocket webSocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
            Logger.info();

            if (CoLocator.isDebugging()) {
                statsIntent.putExtra("connected", "false");
                context.sendBroadcast(statsIntent);
            }
            // OFFLINE goes out only on a change from connected, so a drop that follows no
            // successful connection notifies nobody.
            if (connected) {
                dispatchToListeners(Command.OFFLINE_MESSAGE.value, null);
            }

            connected = false;
            // Every disconnect schedules a reconnect through the reconnector.
            reconnector.schedule();
        }

        @Override
        public final void onError(WebSocket websocket, WebSocketException cause) {
            Logger.error();
        }

        /**
         * Server settings are applied on the socket's thread, not on this connector's looper; a
         * frame that fails to parse is logged and dropped.
         */
        @Override
        public final void onBinaryMessage(WebSocket websocket, byte[] binary) {
            try {
                ServerMessage serverMessage = serializer.parseFrom(binary, ServerMessage.class);
                handleServerMessage(serverMessage);
            } catch (IOException e) {
                Logger.error();
            }
        }

        /**
         * Any frame received from the server is taken as the acknowledgment of the batch in
         * flight: its pending entries leave the buffer and the next batch is sent at once. The
         * cycle continues until a drain finds the buffer empty.
         */
        @Override
        public final void onFrame(WebSocket websocket, WebSocketFrame frame) {
            Logger.info();
            synchronized (ServerConnector.this) {
                messageBuffer.remove(pendingIds);
                pendingIds.clear();
            }
            sendMessages();
        }

        /**
         * A failed send clears the pending ids so those entries stay in the buffer for the send
         * that follows.
         */
        @Override
        public final void onSendError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) {
            Logger.error();
            synchronized (ServerConnector.this) {
                pendingIds.clear();
            }
            sendMessages();
        }
    }
}
