package net.pelvevik.androidcolocator.util;

/**
 * The kinds of data the sensors hand to the connector (android.os.Message what).
 */
public enum MessageType {
    /**
     * Codes start at 101, which keeps them clear of Command's 1 to 8.
     */
    LOCATION(101), BLUETOOTH(102), IBEACON(103), WIFI(104), ALIAS(105), USER_LOCATION(106), WIFI_RTT(107),
    EDDYSTONE(108), CLIENT(109);

    public final int value;

    MessageType(int value) {
        this.value = value;
    }

    /**
     * A linear search over the nine values. An unknown code throws instead of returning null.
     */
    public static MessageType fromValue(int value) {
        for (MessageType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("No message type " + value);
    }
}
