/*
 * Wire protobuf message of six boolean flags and one 64-bit value, assembled through the builder
 * and frozen by build(). Each flag is a boxed Boolean, so besides true and false it can be null. A
 * null flag is not encoded at all, which lets the receiver tell an unknown flag from a false one.
 */
package net.pelvevik.androidcolocator.messaging;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.INT64;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * What the device can do and allows, sent when any of it changes.
 */
public final class Capability extends Message {

    /**
     * Tags 1 to 7 fix each field's identity on the wire; adding a flag needs a new tag rather than
     * reusing an old one.
     */
    @ProtoField(tag = 1, type = BOOL)
    public final Boolean hasBle;

    @ProtoField(tag = 2, type = BOOL)
    public final Boolean canAdvertise;

    @ProtoField(tag = 3, type = BOOL)
    public final Boolean isBTOn;

    @ProtoField(tag = 4, type = BOOL)
    public final Boolean hasLocationPermission;

    @ProtoField(tag = 5, type = BOOL)
    public final Boolean isGPSOn;

    @ProtoField(tag = 6, type = BOOL)
    public final Boolean foregroundService;

    /**
     * INT64 is a plain varint: small non-negative values take few bytes, while negative ones take
     * ten.
     */
    @ProtoField(tag = 7, type = INT64)
    public final Long expiryTime;

    private Capability(Builder builder) {
        hasBle = builder.hasBle;
        canAdvertise = builder.canAdvertise;
        isBTOn = builder.isBTOn;
        hasLocationPermission = builder.hasLocationPermission;
        isGPSOn = builder.isGPSOn;
        foregroundService = builder.foregroundService;
        expiryTime = builder.expiryTime;
        // Keeps unknown fields parsed into the builder, so a peer's extra tags survive a round
        // trip.
        setBuilder(builder);
    }

    /**
     * Setters return the builder so calls chain; any field left unset stays null in the message.
     */
    public static final class Builder extends Message.Builder<Capability> {
        public Boolean hasBle;
        public Boolean canAdvertise;
        public Boolean isBTOn;
        public Boolean hasLocationPermission;
        public Boolean isGPSOn;
        public Boolean foregroundService;
        public Long expiryTime;

        public Builder hasBle(Boolean hasBle) {
            this.hasBle = hasBle;
            return this;
        }

        public Builder canAdvertise(Boolean canAdvertise) {
            this.canAdvertise = canAdvertise;
            return this;
        }

        public Builder isBTOn(Boolean isBTOn) {
            this.isBTOn = isBTOn;
            return this;
        }

        public Builder hasLocationPermission(Boolean hasLocationPermission) {
            this.hasLocationPermission = hasLocationPermission;
            return this;
        }

        public Builder isGPSOn(Boolean isGPSOn) {
            this.isGPSOn = isGPSOn;
            return this;
        }

        public Builder foregroundService(Boolean foregroundService) {
            this.foregroundService = foregroundService;
            return this;
        }

        public Builder expiryTime(Long expiryTime) {
            this.expiryTime = expiryTime;
            return this;
        }

        @Override
        public Capability build() {
            return new Capability(this);
        }
    }
}
