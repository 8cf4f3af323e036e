/*
 * Wire protobuf record of one beacon sighting with two byte-string identifiers, two signed 32-bit
 * values and a 64-bit time. All fields are set through the builder and copied as is into final
 * fields. ByteString is immutable, so the byte fields cannot change afterwards.
 */
package net.pelvevik.androidcolocator.messaging;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.SINT32;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * An Eddystone UID or EID beacon seen: its id, address, signal strength, time (ms) and calibrated power.
 */
public final class EddystoneBeacon extends Message {

    @ProtoField(tag = 1, type = BYTES)
    public final ByteString eid;

    @ProtoField(tag = 2, type = BYTES)
    public final ByteString mac;

    /**
     * Both signed values use SINT32 zigzag encoding: -60 becomes 119 and fits in one byte, where
     * INT32 would spend ten on any negative value.
     */
    @ProtoField(tag = 3, type = SINT32)
    public final Integer rssi;

    @ProtoField(tag = 4, type = INT64)
    public final Long timestamp;

    /**
     * Tag 5 follows the same zigzag rule, so a negative power value also stays short on the wire.
     */
    @ProtoField(tag = 5, type = SINT32)
    public final Integer tx;

    private EddystoneBeacon(Builder builder) {
        eid = builder.eid;
        mac = builder.mac;
        rssi = builder.rssi;
        timestamp = builder.timestamp;
        tx = builder.tx;
        // Keeps unknown fields read into the builder, so they are written back on re-encoding.
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<EddystoneBeacon> {
        public ByteString eid;
        public ByteString mac;
        public Integer rssi;
        public Long timestamp;
        public Integer tx;

        public Builder eid(ByteString eid) {
            this.eid = eid;
            return this;
        }

        public Builder mac(ByteString mac) {
            this.mac = mac;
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

        public Builder tx(Integer tx) {
            this.tx = tx;
            return this;
        }

        @Override
        public EddystoneBeacon build() {
            return new EddystoneBeacon(this);
        }
    }
}
