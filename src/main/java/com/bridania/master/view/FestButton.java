package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button; as a menu or landing entry its text is the title of the screen it opens.
 */
public class FestButton extends AppCompatButton implements FestViewInterface {

    public FestButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getTitle() {
        // The shown label is the title, so relabelling the button changes the title.
        return getText().toString();
    }
}
