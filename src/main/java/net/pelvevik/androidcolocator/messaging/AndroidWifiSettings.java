/*
 * Wire protobuf message with a single 64-bit interval, built through its builder; a null interval
 * is simply absent when encoded.
 */
package net.pelvevik.androidcolocator.messaging;

import static com.squareup.wire.Message.Datatype.INT64;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * How often (ms) Wi-Fi is scanned.
 */
public final class AndroidWifiSettings extends Message {

    @ProtoField(tag = 1, type = INT64)
    public final Long interval;

    private AndroidWifiSettings(Builder builder) {
        interval = builder.interval;
        // Carries over unknown fields that the builder read during parsing, so re-encoding keeps
        // them.
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<AndroidWifiSettings> {
        public Long interval;

        public Builder interval(Long interval) {
            this.interval = interval;
            return this;
        }

        @Override
        public AndroidWifiSettings build() {
            return new AndroidWifiSettings(this);
        }
    }
}
