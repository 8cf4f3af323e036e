package net.pelvevik.androidcolocator.util;

import android.util.Log;

public final class LogLevel {
    public static final int ERROR = Log.ERROR;
    public static final int WARNING = Log.WARN;
    public static final int DEBUG = Log.DEBUG;
}
