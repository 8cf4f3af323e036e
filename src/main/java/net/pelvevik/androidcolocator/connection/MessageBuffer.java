package net.pelvevik.androidcolocator.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data waiting for the server, by id in the order it came. Drained items stay until they are
 * removed (when the server has answered), so unanswered ones go out again.
 */
final class MessageBuffer {

    private final Handler handler;
    /**
     * Insertion order is kept, so drain returns the oldest data first.
     */
    private final Map<Integer, Message> messages = new LinkedHashMap<>();
    private int nextId;

    MessageBuffer(Context context, Handler handler) {
        this.handler = handler;
    }

    /**
     * Keeps a copy: the looper recycles the message it handed over.
     */
    synchronized void add(Message message) {
        // Only what and obj are copied; arg1, arg2 and any data bundle are not kept.
        messages.put(nextId++, Message.obtain(handler, message.what, message.obj));
    }

    synchronized Map<Integer, Message> drain() {
        // A snapshot, so the caller can walk it while add and remove go on.
        return new LinkedHashMap<>(messages);
    }

    synchronized void remove(List<Integer> ids) {
        // Ids not in the buffer are ignored; an empty list removes nothing.
        messages.keySet().removeAll(ids);
    }
}
