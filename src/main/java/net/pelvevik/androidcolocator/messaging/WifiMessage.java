/*
 * Wire protobuf record of one access-point sighting: a text identifier, a signed strength and a
 * 64-bit time, set through the builder and frozen by build().
 */
package net.pelvevik.androidcolocator.messaging;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.SINT32;
import static com.squareup.wire.Message.Datatype.STRING;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * A Wi-Fi access point seen.
 */
public final class WifiMessage extends Message {

    /**
     * STRING is written as UTF-8 bytes with a length prefix.
     */
    @ProtoField(tag = 1, type = STRING)
    public final String bssid;

    /**
     * SINT32 zigzag: -60 encodes as 119 in one byte, while a negative INT32 would take ten.
     */
    @ProtoField(tag = 2, type = SINT32)
    public final Integer rssi;

    @ProtoField(tag = 3, type = INT64)
    public final Long timestamp;

    private WifiMessage(Builder builder) {
        bssid = builder.bssid;
        rssi = builder.rssi;
        timestamp = builder.timestamp;
        // Keeps unknown fields from parsing, so re-encoding writes them back.
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<WifiMessage> {
        public String bssid;
        public Integer rssi;
        public Long timestamp;

        public Builder bssid(String bssid) {
            this.bssid = bssid;
            return this;
        }

        public Builder rssi(Integer rssi) {
            this.rssi = rssi;
            return this;
        }

        public Builder timestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        @Override
        public WifiMessage build() {
            return new WifiMessage(this);
        }
    }
}
