/*
 * Wire protobuf envelope that bundles eight lists of readings with a send time, a flag and two
 * nested messages. Callers fill the builder, passing each list whole, and build() copies every
 * list into an unmodifiable one, so the message stays fixed while the caller keeps reusing its own
 * lists. Empty lists add nothing to the encoded bytes, so one message can carry any mix of reading
 * kinds.
 */
package net.pelvevik.androidcolocator.messaging;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * What the device sends: the data gathered since the last send, its battery and capabilities.
 */
public final class ClientMessage extends Message {

    /**
     * Repeated message fields: every element is encoded as a length-delimited entry under its tag,
     * so the receiver rebuilds each list in the order it was given.
     */
    @ProtoField(tag = 1, label = REPEATED, messageType = LocationMessage.class)
    public final List<LocationMessage> locationMessage;

    @ProtoField(tag = 2, label = REPEATED, messageType = Bluetooth.class)
    public final List<Bluetooth> bluetoothMessage;

    @ProtoField(tag = 3, label = REPEATED, messageType = IBeacon.class)
    public final List<IBeacon> ibeaconMessage;

    @ProtoField(tag = 4, label = REPEATED, messageType = WifiMessage.class)
    public final List<WifiMessage> wifiMessage;

    @ProtoField(tag = 5, label = REPEATED, messageType = UserInputLocationMessage.class)
    public final List<UserInputLocationMessage> userInputLocationMessage;

    @ProtoField(tag = 6, label = REPEATED, messageType = AliasMessage.class)
    public final List<AliasMessage> alias;

    @ProtoField(tag = 7, label = REPEATED, messageType = WifiRTTMessage.class)
    public final List<WifiRTTMessage> wifiRttMessage;

    @ProtoField(tag = 8, label = REPEATED, messageType = EddystoneBeacon.class)
    public final List<EddystoneBeacon> eddystonemessage;

    /**
     * Tag 9 holds one 64-bit value for the whole envelope, alongside the per-item timestamps
     * inside the lists.
     */
    @ProtoField(tag = 9, type = INT64)
    public final Long sentTime;

    /**
     * Only tag 10 reaches the wire, so renaming this Java field would not change the encoded
     * bytes.
     */
    @ProtoField(tag = 10, type = BOOL)
    public final Boolean surveryMode;

    /**
     * Tags 11 and 12 declare no type because they are nested messages; Wire takes their class from
     * the field's declared type.
     */
    @ProtoField(tag = 11)
    public final Battery battery;

    @ProtoField(tag = 12)
    public final Capability capability;

    private ClientMessage(Builder builder) {
        // Each list is copied into an unmodifiable one here, so the builder can be changed or
        // reused after build() without altering this message.
        locationMessage = immutableCopyOf(builder.locationMessage);
        bluetoothMessage = immutableCopyOf(builder.bluetoothMessage);
        ibeaconMessage = immutableCopyOf(builder.ibeaconMessage);
        wifiMessage = immutableCopyOf(builder.wifiMessage);
        userInputLocationMessage = immutableCopyOf(builder.userInputLocationMessage);
        alias = immutableCopyOf(builder.alias);
        wifiRttMessage = immutableCopyOf(builder.wifiRttMessage);
        eddystonemessage = immutableCopyOf(builder.eddystonemessage);
        sentTime = builder.sentTime;
        surveryMode = builder.surveryMode;
        // Battery and Capability are assigned as is; both have only final fields, so the shared
        // reference carries no mutable state.
        battery = builder.battery;
        capability = builder.capability;
        setBuilder(builder);
    }

    /**
     * Every setter stores its argument and returns the builder for chaining. Nothing is checked,
     * even in build(), so null fields are allowed.
     */
    public static final class Builder extends Message.Builder<ClientMessage> {
        public List<LocationMessage> locationMessage;
        public List<Bluetooth> bluetoothMessage;
        public List<IBeacon> ibeaconMessage;
        public List<WifiMessage> wifiMessage;
        public List<UserInputLocationMessage> userInputLocationMessage;
        public List<AliasMessage> alias;
        public List<WifiRTTMessage> wifiRttMessage;
        public List<EddystoneBeacon> eddystonemessage;
        public Long sentTime;
        public Boolean surveryMode;
        public Battery battery;
        public Capability capability;

        public Builder locationMessage(List<LocationMessage> locationMessage) {
            this.locationMessage = locationMessage;
            return this;
        }

        public Builder bluetoothMessage(List<Bluetooth> bluetoothMessage) {
            this.bluetoothMessage = bluetoothMessage;
            return this;
        }

        public Builder ibeaconMessage(List<IBeacon> ibeaconMessage) {
            this.ibeaconMessage = ibeaconMessage;
            return this;
        }

        public Builder wifiMessage(List<WifiMessage> wifiMessage) {
            this.wifiMessage = wifiMessage;
            return this;
        }

        public Builder userInputLocationMessage(List<UserInputLocationMessage> userInputLocationMessage) {
            this.userInputLocationMessage = userInputLocationMessage;
            return this;
        }

        public Builder alias(List<AliasMessage> alias) {
            this.alias = alias;
            return this;
        }

        public Builder wifiRttMessage(List<WifiRTTMessage> wifiRttMessage) {
            this.wifiRttMessage = wifiRttMessage;
            return this;
        }

        public Builder eddystonemessage(List<EddystoneBeacon> eddystonemessage) {
            this.eddystonemessage = eddystonemessage;
            return this;
        }

        public Builder sentTime(Long sentTime) {
            this.sentTime = sentTime;
            return this;
        }

        public Builder surveryMode(Boolean surveryMode) {
            this.surveryMode = surveryMode;
            return this;
        }

        public Builder battery(Battery battery) {
            this.battery = battery;
            return this;
        }

        public Builder capability(Capability capability) {
            this.capability = capability;
            return this;
        }

        @Override
        public ClientMessage build() {
            return new ClientMessage(this);
        }
    }
}
