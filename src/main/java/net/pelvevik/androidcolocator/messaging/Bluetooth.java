/*
 * Wire protobuf record of one Bluetooth sighting: raw address bytes, a signed strength, a 64-bit
 * time and a list of raw byte chunks. The builder takes the list as given, and the constructor
 * copies it, so the built message does not change if the caller's list does.
 */
package net.pelvevik.androidcolocator.messaging;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.SINT32;
import static com.squareup.wire.Message.Label.REPEATED;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import okio.ByteString;

/**
 * Another Bluetooth advertiser seen: its address, signal strength, time (ms) and raw advertisement.
 */
public final class Bluetooth extends Message {

    @ProtoField(tag = 1, type = BYTES)
    public final ByteString mac;

    /**
     * SINT32 uses zigzag encoding, so a typical negative strength such as -60 becomes 119 and
     * takes one byte, where plain INT32 would spend ten on any negative value.
     */
    @ProtoField(tag = 2, type = SINT32)
    public final Integer rssi;

    @ProtoField(tag = 3, type = INT64)
    public final Long timestamp;

    /**
     * Repeated bytes: each list element is written as its own tag-4 entry, in list order.
     */
    @ProtoField(tag = 4, type = BYTES, label = REPEATED)
    public final List<ByteString> scanData;

    private Bluetooth(Builder builder) {
        mac = builder.mac;
        rssi = builder.rssi;
        timestamp = builder.timestamp;
        // Unmodifiable copy, so later edits to the builder's list do not reach this message.
        scanData = immutableCopyOf(builder.scanData);
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<Bluetooth> {
        public ByteString mac;
        public Integer rssi;
        public Long timestamp;
        public List<ByteString> scanData;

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

        public Builder scanData(List<ByteString> scanData) {
            this.scanData = scanData;
            return this;
        }

        @Override
        public Bluetooth build() {
            return new Bluetooth(this);
        }
    }
}
