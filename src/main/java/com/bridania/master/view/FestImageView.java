/*
 * An AppCompat image view that adds nothing to its base class; layouts can use it as the app's own
 * image type.
 */
package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The app's image view.
 */
public class FestImageView extends AppCompatImageView {

    public FestImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
