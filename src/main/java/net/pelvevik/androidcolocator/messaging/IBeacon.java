/*
 * Wire protobuf record of one sighting: an identifier as raw bytes, two 32-bit integers, a signed
 * strength and a 64-bit time. The builder collects them, and build() copies each reference into a
 * final field with no length or null checks, so whatever the caller passed is kept unchanged.
 */
package net.pelvevik.androidcolocator.messaging;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.SINT32;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * An iBeacon seen: proximity UUID (16 bytes), major, minor, signal strength and time (ms).
 */
public final class IBeacon extends Message {

    @ProtoField(tag = 1, type = BYTES)
    public final ByteString uuid;

    /**
     * Major and minor use plain INT32, a varint that stays short for non-negative values; 65535,
     * for example, takes three bytes.
     */
    @ProtoField(tag = 2, type = INT32)
    public final Integer major;

    @ProtoField(tag = 3, type = INT32)
    public final Integer minor;

    /**
     * SINT32 zigzag: -60 is written as 119 in one byte, instead of the ten bytes a negative INT32
     * costs.
     */
    @ProtoField(tag = 4, type = SINT32)
    public final Integer rssi;

    @ProtoField(tag = 5, type = INT64)
    public final Long timestamp;

    private IBeacon(Builder builder) {
        uuid = builder.uuid;
        major = builder.major;
        minor = builder.minor;
        rssi = builder.rssi;
        timestamp = builder.timestamp;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<IBeacon> {
        public ByteString uuid;
        public Integer major;
        public Integer minor;
        public Integer rssi;
        public Long timestamp;

        public Builder uuid(ByteString uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder major(Integer major) {
            this.major = major;
            return this;
        }

        public Builder minor(Integer minor) {
            this.minor = minor;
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
        public IBeacon build() {
            return new IBeacon(this);
        }
    }
}
