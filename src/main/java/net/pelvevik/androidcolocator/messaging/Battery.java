/*
 * Wire protobuf message holding one 32-bit integer. It can be created only through its builder,
 * since the constructor is private.
 */
package net.pelvevik.androidcolocator.messaging;

import static com.squareup.wire.Message.Datatype.INT32;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * The battery level in percent.
 */
public final class Battery extends Message {

    /**
     * Tag 1 as INT32 is a plain varint, which is cheap for small non-negative numbers such as 0 to
     * 100.
     */
    @ProtoField(tag = 1, type = INT32)
    public final Integer battery;

    private Battery(Builder builder) {
        battery = builder.battery;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<Battery> {
        public Integer battery;

        public Builder battery(Integer battery) {
            this.battery = battery;
            return this;
        }

        @Override
        public Battery build() {
            return new Battery(this);
        }
    }
}
