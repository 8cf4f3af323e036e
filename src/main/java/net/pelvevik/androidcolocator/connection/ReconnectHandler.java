package net.pelvevik.androidcolocator.connection;

import android.content.Context;
import android.os.Handler;

/**
 * Reconnects the connector after retryDelay ms, doubling the delay after each retry up to a
 * minute. A successful connect resets it.
 */
final class ReconnectHandler {

    private static final long MAX_DELAY = 60000;

    private final ServerConnector connector;
    private final Handler handler;
    boolean scheduled;
    long retryDelay = 1000;
    Runnable pendingRetry;
    boolean retrying;

    ReconnectHandler(ServerConnector connector, Context context) {
        this.connector = connector;
        // A handler of its own on the connector's thread.
        handler = new Handler(connector.getLooper());
    }

    void schedule() {
        // Only one retry waits at a time; further calls neither post another nor double the delay
        // again.
        if (scheduled) {
            return;
        }
        scheduled = true;
        pendingRetry = new Runnable() {
            @Override
            public void run() {
                // Cleared before connecting, so a failed connect can schedule the next retry.
                scheduled = false;
                retrying = true;
                connector.connect();
            }
        };
        handler.postDelayed(pendingRetry, retryDelay);
        // Successive delays are 1, 2, 4, 8, 16 and 32 s, then 60 s from then on.
        retryDelay = Math.min(retryDelay * 2, MAX_DELAY);
    }

    void cancel() {
        if (pendingRetry != null) {
            // Cancelling leaves retryDelay as it is.
            handler.removeCallbacks(pendingRetry);
        }
        scheduled = false;
    }
}
