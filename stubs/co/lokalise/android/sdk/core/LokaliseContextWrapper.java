package co.lokalise.android.sdk.core;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Stand-in for the Lokalise SDK's context wrapper: with no downloaded translations the wrapped
 * context hands out the app's own strings.
 */
public class LokaliseContextWrapper extends ContextWrapper {

    private LokaliseContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context base) {
        return new LokaliseContextWrapper(base);
    }
}
