/*
 * Renders one terms line as HTML in a plain TextView. LinkMovementMethod is what makes the anchors
 * tappable; without it the links would show but not respond to taps. Legacy mode separates block
 * elements with blank lines.
 */
package com.bridania.master.form.views;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.form.models.TermsAndConditions;

/**
 * A line of terms whose links open in the browser.
 */
public class TermsAndConditionsView {

    private final TextView mView;

    public TermsAndConditionsView(Context context, TermsAndConditions termsAndConditions) {
        mView = new TextView(context);
        mView.setText(Html.fromHtml(termsAndConditions.getText(), Html.FROM_HTML_MODE_LEGACY));
        mView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public View getView() {
        return mView;
    }
}
