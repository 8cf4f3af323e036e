package com.bridania.master.view;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A card that slides up from the bottom of the screen over the current one.
 */
public class FestCardDialog extends BottomSheetDialog {

    /**
     * The sheet takes its window and theme from this context.
     */
    public FestCardDialog(Context context) {
        super(context);
    }
}
