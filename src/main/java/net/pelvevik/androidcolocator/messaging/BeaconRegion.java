/*
 * Wire protobuf message naming a region by a text UUID and two 32-bit integers; the builder
 * gathers the three values and build() copies them into final fields. Unlike IBeacon, which
 * carries its UUID as raw bytes, this message keeps the UUID as a string.
 */
package net.pelvevik.androidcolocator.messaging;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * A beacon region: proximity UUID, optionally narrowed by major and minor.
 */
public final class BeaconRegion extends Message {

    @ProtoField(tag = 1, type = STRING)
    public final String UUID;

    /**
     * Major and minor may each stay null, in which case nothing is encoded for that tag.
     */
    @ProtoField(tag = 2, type = INT32)
    public final Integer major;

    @ProtoField(tag = 3, type = INT32)
    public final Integer minor;

    private BeaconRegion(Builder builder) {
        UUID = builder.UUID;
        major = builder.major;
        minor = builder.minor;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<BeaconRegion> {
        public String UUID;
        public Integer major;
        public Integer minor;

        public Builder UUID(String UUID) {
            this.UUID = UUID;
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

        @Override
        public BeaconRegion build() {
            return new BeaconRegion(this);
        }
    }
}
