package net.pelvevik.androidcolocator.sensors;

import android.os.Handler;

/**
 * Takes the connector's settings and commands on its handler.
 */
public interface MessageTarget {

    /**
     * Anything sent here runs on this handler's looper thread.
     */
    Handler getHandler();
}
