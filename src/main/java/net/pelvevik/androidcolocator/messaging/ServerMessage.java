/*
 * Wire protobuf message made of two nested messages, GlobalSettings and AndroidSettings, each
 * built with its own builder. GlobalSettings carries a byte identifier and a 64-bit value, and
 * AndroidSettings groups three per-sensor settings messages with a boolean. To build one, create
 * the inner messages first, pass them to the outer builder, then call build(); each level stores
 * references as given. A nested message that is absent stays null after parsing, so readers must
 * check for null before using its fields.
 */
package net.pelvevik.androidcolocator.messaging;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.INT64;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * What the server tells the device: its id and settings.
 */
public final class ServerMessage extends Message {

    /**
     * Nested message fields need no type, because Wire takes the class from the declared field
     * type.
     */
    @ProtoField(tag = 1)
    public final GlobalSettings globalSettings;

    @ProtoField(tag = 2)
    public final AndroidSettings androidSettings;

    /**
     * Copies only references; setBuilder keeps any unknown tags so they survive re-encoding.
     */
    private ServerMessage(Builder builder) {
        globalSettings = builder.globalSettings;
        androidSettings = builder.androidSettings;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<ServerMessage> {
        public GlobalSettings globalSettings;
        public AndroidSettings androidSettings;

        public Builder globalSettings(GlobalSettings globalSettings) {
            this.globalSettings = globalSettings;
            return this;
        }

        public Builder androidSettings(AndroidSettings androidSettings) {
            this.androidSettings = androidSettings;
            return this;
        }

        @Override
        public ServerMessage build() {
            return new ServerMessage(this);
        }
    }

    /**
     * The device's id (a 128-bit UUID) and how long (ms) data is gathered between sends (0: each item at once).
     */
    public static final class GlobalSettings extends Message {

        /**
         * Kept as raw bytes with no length check here, so a parsed value has whatever size the
         * sender wrote.
         */
        @ProtoField(tag = 1, type = BYTES)
        public final ByteString id;

        /**
         * INT64 varint, so 0 costs one byte and a non-negative value under 2^42 costs at most six.
         */
        @ProtoField(tag = 2, type = INT64)
        public final Long radioSilence;

        private GlobalSettings(Builder builder) {
            id = builder.id;
            radioSilence = builder.radioSilence;
            setBuilder(builder);
        }

        public static final class Builder extends Message.Builder<GlobalSettings> {
            public ByteString id;
            public Long radioSilence;

            public Builder id(ByteString id) {
                this.id = id;
                return this;
            }

            public Builder radioSilence(Long radioSilence) {
                this.radioSilence = radioSilence;
                return this;
            }

            @Override
            public GlobalSettings build() {
                return new GlobalSettings(this);
            }
        }
    }

    /**
     * The sensors' settings (none: that sensor stops) and whether the service runs in the foreground.
     */
    public static final class AndroidSettings extends Message {

        /**
         * Three nested settings messages use tags 1 to 3; a null one is not encoded and reads back
         * as null on the other side.
         */
        @ProtoField(tag = 1)
        public final AndroidGeoSettings geoSettings;

        @ProtoField(tag = 2)
        public final AndroidBeaconSettings beaconSettings;

        @ProtoField(tag = 3)
        public final AndroidWifiSettings wifiSettings;

        /**
         * Boxed Boolean under tag 4: null means the value was not sent, which differs from false.
         */
        @ProtoField(tag = 4, type = BOOL)
        public final Boolean foregroundService;

        /**
         * Stores the references as given, without copying or checks.
         */
        private AndroidSettings(Builder builder) {
            geoSettings = builder.geoSettings;
            beaconSettings = builder.beaconSettings;
            wifiSettings = builder.wifiSettings;
            foregroundService = builder.foregroundService;
            setBuilder(builder);
        }

        public static final class Builder extends Message.Builder<AndroidSettings> {
            public AndroidGeoSettings geoSettings;
            public AndroidBeaconSettings beaconSettings;
            public AndroidWifiSettings wifiSettings;
            public Boolean foregroundService;

            public Builder geoSettings(AndroidGeoSettings geoSettings) {
                this.geoSettings = geoSettings;
                return this;
            }

            public Builder beaconSettings(AndroidBeaconSettings beaconSettings) {
                this.beaconSettings = beaconSettings;
                return this;
            }

            public Builder wifiSettings(AndroidWifiSettings wifiSettings) {
                this.wifiSettings = wifiSettings;
                return this;
            }

            public Builder foregroundService(Boolean foregroundService) {
                this.foregroundService = foregroundService;
                return this;
            }

            @Override
            public AndroidSettings build() {
                return new AndroidSettings(this);
            }
        }
    }
}
