/*
 * Tints every layer with a single colour filter chosen from the drawable state. Pressed or
 * selected uses mOtherColor, any other state uses mNormalColor, and both use the same PorterDuff
 * mode.
 */
package com.bridania.master.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Layers tinted with one colour in the normal state and another while pressed or selected.
 */
public class FestStateDrawable extends LayerDrawable {
    private final int mNormalColor;
    private final int mOtherColor;
    private final PorterDuff.Mode mMode;

    public FestStateDrawable(Drawable[] layers, int normalColor, int otherColor, PorterDuff.Mode mode) {
        super(layers);
        mNormalColor = normalColor;
        mOtherColor = otherColor;
        mMode = mode;
        // The normal tint is set here so the drawable is already tinted before any state change.
        setColorFilter(normalColor, mode);
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the hosting view pass its state changes to onStateChange.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] states) {
        // For example, {enabled, pressed} gives mOtherColor and {enabled} alone gives
        // mNormalColor. The method always returns true, so a redraw is asked for even when the
        // colour stays the same.
        int color = mNormalColor;
        for (int state : states) {
            if (state == android.R.attr.state_pressed || state == android.R.attr.state_selected) {
                color = mOtherColor;
            }
        }
        setColorFilter(color, mMode);
        return true;
    }
}
