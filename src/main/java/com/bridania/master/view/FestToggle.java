/*
 * An image view that adds state_checked to its drawable state while it is checked, so the
 * fest_toggle drawable can take its look from that state. Checkable's setChecked and toggle both
 * go through mChecked and then rebuild the drawable state.
 */
package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

import com.bridania.master.R;

/**
 * An on/off switch that shows its state; a click does not flip it, its owner sets the state.
 */
public class FestToggle extends AppCompatImageView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean mChecked;

    public FestToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.fest_toggle);
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        // The drawable state is rebuilt here so the image changes at once.
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room for state_checked in the
        // returned array.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
