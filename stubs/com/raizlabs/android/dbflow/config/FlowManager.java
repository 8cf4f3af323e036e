package com.raizlabs.android.dbflow.config;

/**
 * Small replacement for DBFlow 4's FlowManager: only init is called. It keeps the configuration;
 * the app declares no DBFlow databases, so there is nothing to open on init.
 */
public final class FlowManager {

    static FlowConfig sConfig;

    public static synchronized void init(FlowConfig config) {
        sConfig = config;
    }
}
