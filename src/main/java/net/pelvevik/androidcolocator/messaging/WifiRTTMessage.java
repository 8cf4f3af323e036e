/*
 * Fieldless Wire protobuf message: the builder has nothing to set, and build() yields a message
 * whose encoding is empty except for unknown fields kept from parsing.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * A Wi-Fi round-trip-time measurement; this device takes none.
 */
public final class WifiRTTMessage extends Message {

    private WifiRTTMessage(Builder builder) {
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<WifiRTTMessage> {
        @Override
        public WifiRTTMessage build() {
            return new WifiRTTMessage(this);
        }
    }
}
