package net.pelvevik.androidcolocator.util;

/**
 * The scanner's names for its kinds of data ({@link MessageType}).
 */
public enum ObservationType {
    /**
     * The codes are read from MessageType, so the two cannot drift apart.
     */
    IBEACON(MessageType.IBEACON.value), BLUETOOTH(MessageType.BLUETOOTH.value), EDDYSTONE(MessageType.EDDYSTONE.value);

    public final int code;

    ObservationType(int code) {
        this.code = code;
    }
}
