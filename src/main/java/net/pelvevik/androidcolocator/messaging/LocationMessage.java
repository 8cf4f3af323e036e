/*
 * Wire protobuf message holding three doubles and a 64-bit time; the builder gathers them, and
 * build() makes the immutable message.
 */
package net.pelvevik.androidcolocator.messaging;

import static com.squareup.wire.Message.Datatype.DOUBLE;
import static com.squareup.wire.Message.Datatype.INT64;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * A location fix of the device.
 */
public final class LocationMessage extends Message {

    /**
     * DOUBLE fields are written as fixed 8-byte values, so each coordinate costs the same
     * regardless of its magnitude; null fields are left out.
     */
    @ProtoField(tag = 1, type = DOUBLE)
    public final Double latitude;

    @ProtoField(tag = 2, type = DOUBLE)
    public final Double longitude;

    @ProtoField(tag = 3, type = DOUBLE)
    public final Double accuracy;

    /**
     * INT64 varint: any non-negative value below 2^42 fits in six bytes, while a negative one
     * takes ten.
     */
    @ProtoField(tag = 4, type = INT64)
    public final Long timestamp;

    private LocationMessage(Builder builder) {
        latitude = builder.latitude;
        longitude = builder.longitude;
        accuracy = builder.accuracy;
        timestamp = builder.timestamp;
        setBuilder(builder);
    }

    /**
     * Setters chain; a field never set stays null and is simply absent from the encoding.
     */
    public static final class Builder extends Message.Builder<LocationMessage> {
        public Double latitude;
        public Double longitude;
        public Double accuracy;
        public Long timestamp;

        public Builder latitude(Double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(Double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder accuracy(Double accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public Builder timestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        @Override
        public LocationMessage build() {
            return new LocationMessage(this);
        }
    }
}
