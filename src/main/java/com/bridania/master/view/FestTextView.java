/*
 * An AppCompat text view that adds nothing to its base class; layouts can use it as the app's own
 * text type.
 */
package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view.
 */
public class FestTextView extends AppCompatTextView {

    public FestTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
