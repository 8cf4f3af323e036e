package net.pelvevik.androidcolocator.util;

/**
 * The settings and commands the connector hands to its listeners (android.os.Message what).
 */
public enum Command {
    /**
     * These are Message.what codes. ControlMessage copies the Bluetooth ones, so a change here
     * carries over to it.
     */
    GEO_SETTINGS_MESSAGE(1), STOP_GEO(2), BT_SETTINGS_MESSAGE(3), STOP_BT(4), WIFI_SETTINGS_MESSAGE(5), STOP_WIFI(6),
    ONLINE_MESSAGE(7), OFFLINE_MESSAGE(8);

    public final int value;

    Command(int value) {
        this.value = value;
    }
}
