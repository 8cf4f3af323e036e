/*
 * A Wire protobuf message that holds the key and value as string fields 1 and 2. It is created
 * through its Builder, and build does not check for null, so either field may be null.
 */
package net.pelvevik.androidcolocator.messaging;

import static com.squareup.wire.Message.Datatype.STRING;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * A name the app gives the device, as key and value.
 */
public final class AliasMessage extends Message {

    @ProtoField(tag = 1, type = STRING)
    public final String key;

    @ProtoField(tag = 2, type = STRING)
    public final String value;

    private AliasMessage(Builder builder) {
        key = builder.key;
        value = builder.value;
        setBuilder(builder);
    }

    /**
     * Each build makes a new message from the builder's current fields, so one builder can be used
     * again.
     */
    public static final class Builder extends Message.Builder<AliasMessage> {
        public String key;
        public String value;

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        @Override
        public AliasMessage build() {
            return new AliasMessage(this);
        }
    }
}
