package net.pelvevik.androidcolocator.util;

/**
 * The scanner's names for the connector's commands ({@link Command}), with one of its own.
 */
public enum ControlMessage {
    /**
     * STOP_ALL takes 0, a code no Command uses.
     */
    BT_SETTINGS_MESSAGE(Command.BT_SETTINGS_MESSAGE.value), STOP_BT(Command.STOP_BT.value), STOP_ALL(0);

    public final int code;

    ControlMessage(int code) {
        this.code = code;
    }
}
