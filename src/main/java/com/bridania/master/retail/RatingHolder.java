package com.bridania.master.retail;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A rating of 0 to 5 shown as stars.
 */
public class RatingHolder extends AppCompatTextView {

    private static final int MAX = 5;

    public RatingHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRating(int rating) {
        setText(stars(rating));
    }

    /**
     * The rating as five stars, full ones first.
     */
    public static String stars(int rating) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < MAX; i++) {
            // Each position below the rating gets a full star. 3 gives three full and two empty
            // stars, below 0 all are empty, and above 5 all are full.
            text.append(i < rating ? '\u2605' : '\u2606');
        }
        return text.toString();
    }

    /**
     * The stars in the colour, e.g. "#E91E63".
     */
    public void setRating(int rating, String colorHex) {
        setRating(rating);
        // parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException on anything
        // else.
        setTextColor(Color.parseColor(colorHex));
    }
}
