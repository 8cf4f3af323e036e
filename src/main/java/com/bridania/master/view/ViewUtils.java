package com.bridania.master.view;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Spinner;

import com.bridania.master.R;

/**
 * Small view helpers shared by the screens.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Tints a spinner of the action bar in the bar's text colour.
     */
    public static void setSpinnerColor(Spinner spinner, Resources resources) {
        // A spinner without a background is left as it is.
        if (spinner.getBackground() != null) {
            // SRC_ATOP colours only the background's drawn pixels, keeping its shape.
            spinner.getBackground().setColorFilter(resources.getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * A build hides an optional view by giving its layout's root visibility "gone".
     */
    public static boolean shouldHideView(View view) {
        // A null view also counts as hidden, so callers need not check for it.
        return view == null || view.getVisibility() == View.GONE;
    }
}
