/*
 * Wire protobuf message with no declared fields. It encodes to zero bytes apart from any unknown
 * fields kept from parsing.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * A location the user gave; the app gives none.
 */
public final class UserInputLocationMessage extends Message {

    private UserInputLocationMessage(Builder builder) {
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<UserInputLocationMessage> {
        @Override
        public UserInputLocationMessage build() {
            return new UserInputLocationMessage(this);
        }
    }
}
