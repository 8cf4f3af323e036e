/*
 * Holds only the context and open-on-init flag, unlike DBFlow's builder, which also takes database
 * configs.
 */
package com.raizlabs.android.dbflow.config;

import android.content.Context;

/**
 * Small replacement for DBFlow 4's FlowConfig: the settings FlowManager.init is given.
 */
public final class FlowConfig {

    final Context context;
    final boolean openDatabasesOnInit;

    private FlowConfig(Builder builder) {
        context = builder.context;
        openDatabasesOnInit = builder.openDatabasesOnInit;
    }

    public static final class Builder {
        private final Context context;
        private boolean openDatabasesOnInit;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder openDatabasesOnInit(boolean openDatabasesOnInit) {
            this.openDatabasesOnInit = openDatabasesOnInit;
            return this;
        }

        public FlowConfig build() {
            return new FlowConfig(this);
        }
    }
}
