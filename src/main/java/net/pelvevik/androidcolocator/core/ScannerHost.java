package net.pelvevik.androidcolocator.core;

import android.os.Handler;
import android.os.HandlerThread;

import net.pelvevik.androidcolocator.scanner.BluetoothObserver;
import net.pelvevik.androidcolocator.sensors.MessageTarget;

/**
 * The thread that takes the scanners' observations through its handler and hands them its
 * settings as a {@link MessageTarget}.
 */
public abstract class ScannerHost extends HandlerThread {

    // The handler that receives the observations.
    public Handler handler;

    /**
     * The name is the thread's name.
     */
    protected ScannerHost(String name) {
        super(name);
    }

    /**
     * Each subclass decides how it keeps and serves its targets.
     */
    public abstract void addListener(MessageTarget target);

    public final void registerObserver(BluetoothObserver observer) {
        // Final: a Bluetooth observer is always added as a plain MessageTarget.
        addListener(observer);
    }
}
