/*
 * Wire protobuf message pairing a 64-bit integer interval with a double distance. The builder
 * collects the values, and build() freezes them into the immutable message. Either field may stay
 * null, and a null field is left out of the encoded bytes.
 */
package net.pelvevik.androidcolocator.messaging;

import static com.squareup.wire.Message.Datatype.DOUBLE;
import static com.squareup.wire.Message.Datatype.INT64;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * How often (ms) and after how many metres the location is sent.
 */
public final class AndroidGeoSettings extends Message {

    /**
     * Tag 1 is the field's identity on the wire, so it must match the peer's schema.
     */
    @ProtoField(tag = 1, type = INT64)
    public final Long interval;

    @ProtoField(tag = 2, type = DOUBLE)
    public final Double minDistance;

    private AndroidGeoSettings(Builder builder) {
        interval = builder.interval;
        minDistance = builder.minDistance;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<AndroidGeoSettings> {
        public Long interval;
        public Double minDistance;

        public Builder interval(Long interval) {
            this.interval = interval;
            return this;
        }

        public Builder minDistance(Double minDistance) {
            this.minDistance = minDistance;
            return this;
        }

        @Override
        public AndroidGeoSettings build() {
            return new AndroidGeoSettings(this);
        }
    }
}
