/*
 * Wire protobuf messages for the Bluetooth scan settings. The outer message wraps a Ranging, which
 * holds the scan flags, the run and off times, the regions and a nested Filter. Every field has a
 * boxed type, so a field that was never set is null. Each type is made through its own nested
 * Builder, whose build copies the builder's current values into final fields of a new message.
 */
package net.pelvevik.androidcolocator.messaging;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * How Bluetooth is scanned.
 */
public final class AndroidBeaconSettings extends Message {

    /**
     * Field 1 gives no type, so Wire reads it as a message field of type Ranging.
     */
    @ProtoField(tag = 1)
    public final Ranging ranging;

    private AndroidBeaconSettings(Builder builder) {
        ranging = builder.ranging;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<AndroidBeaconSettings> {
        public Ranging ranging;

        public Builder ranging(Ranging ranging) {
            this.ranging = ranging;
            return this;
        }

        @Override
        public AndroidBeaconSettings build() {
            return new AndroidBeaconSettings(this);
        }
    }

    /**
     * Which advertisements are looked for, the scan's on (maxRunTime) and off (minOffTime) times in ms, and the filter.
     */
    public static final class Ranging extends Message {

        /**
         * These three flags pick which kinds of advertisement are scanned. A null flag means the
         * field was not set, which is not the same as false.
         */
        @ProtoField(tag = 1, type = BOOL)
        public final Boolean nonBeaconScan;

        @ProtoField(tag = 2, type = BOOL)
        public final Boolean eddystoneScan;

        @ProtoField(tag = 3, type = BOOL)
        public final Boolean iBeaconScan;

        /**
         * Both times are boxed Longs, so unboxing one that was not set throws a
         * NullPointerException.
         */
        @ProtoField(tag = 4, type = INT64)
        public final Long maxRunTime;

        @ProtoField(tag = 5, type = INT64)
        public final Long minOffTime;

        /**
         * A repeated field whose elements are BeaconRegion messages.
         */
        @ProtoField(tag = 6, label = REPEATED, messageType = BeaconRegion.class)
        public final List<BeaconRegion> regions;

        @ProtoField(tag = 7)
        public final Filter filter;

        private Ranging(Builder builder) {
            nonBeaconScan = builder.nonBeaconScan;
            eddystoneScan = builder.eddystoneScan;
            iBeaconScan = builder.iBeaconScan;
            maxRunTime = builder.maxRunTime;
            minOffTime = builder.minOffTime;
            // The list is copied into an unmodifiable one, so adding to the builder's list after
            // build leaves this message unchanged.
            regions = immutableCopyOf(builder.regions);
            filter = builder.filter;
            setBuilder(builder);
        }

        /**
         * The setters store whatever they are given as it is, lists included; nothing is copied
         * until build.
         */
        public static final class Builder extends Message.Builder<Ranging> {
            public Boolean nonBeaconScan;
            public Boolean eddystoneScan;
            public Boolean iBeaconScan;
            public Long maxRunTime;
            public Long minOffTime;
            public List<BeaconRegion> regions;
            public Filter filter;

            public Builder nonBeaconScan(Boolean nonBeaconScan) {
                this.nonBeaconScan = nonBeaconScan;
                return this;
            }

            public Builder eddystoneScan(Boolean eddystoneScan) {
                this.eddystoneScan = eddystoneScan;
                return this;
            }

            public Builder iBeaconScan(Boolean iBeaconScan) {
                this.iBeaconScan = iBeaconScan;
                return this;
            }

            public Builder maxRunTime(Long maxRunTime) {
                this.maxRunTime = maxRunTime;
                return this;
            }

            public Builder minOffTime(Long minOffTime) {
                this.minOffTime = minOffTime;
                return this;
            }

            public Builder regions(List<BeaconRegion> regions) {
                this.regions = regions;
                return this;
            }

            public Builder filter(Filter filter) {
                this.filter = filter;
                return this;
            }

            @Override
            public Ranging build() {
                return new Ranging(this);
            }
        }
    }

    /**
     * Per window of windowSize ms, only the strongest maxObservations of each kind are sent; excluded regions never.
     */
    public static final class Filter extends Message {

        /**
         * An INT32 count. For example, 3 with a windowSize of 2000 allows the three strongest of
         * each kind in every two-second window.
         */
        @ProtoField(tag = 1, type = INT32)
        public final Integer maxObservations;

        @ProtoField(tag = 2, type = INT64)
        public final Long windowSize;

        /**
         * The same BeaconRegion type as Ranging.regions, used here as regions to exclude.
         */
        @ProtoField(tag = 3, label = REPEATED, messageType = BeaconRegion.class)
        public final List<BeaconRegion> excludeRegions;

        private Filter(Builder builder) {
            maxObservations = builder.maxObservations;
            windowSize = builder.windowSize;
            // Copied into an unmodifiable list, as Ranging does for its regions.
            excludeRegions = immutableCopyOf(builder.excludeRegions);
            setBuilder(builder);
        }

        /**
         * Works like the other builders: the fields are public, the setters can be chained, and
         * build makes a new Filter.
         */
        public static final class Builder extends Message.Builder<Filter> {
            public Integer maxObservations;
            public Long windowSize;
            public List<BeaconRegion> excludeRegions;

            public Builder maxObservations(Integer maxObservations) {
                this.maxObservations = maxObservations;
                return this;
            }

            public Builder windowSize(Long windowSize) {
                this.windowSize = windowSize;
                return this;
            }

            public Builder excludeRegions(List<BeaconRegion> excludeRegions) {
                this.excludeRegions = excludeRegions;
                return this;
            }

            @Override
            public Filter build() {
                return new Filter(this);
            }
        }
    }
}
