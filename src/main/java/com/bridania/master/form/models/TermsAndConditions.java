package com.bridania.master.form.models;

import com.google.gson.annotations.SerializedName;

/**
 * A line of terms under the form; its text is HTML and may hold links.
 */
public class TermsAndConditions {

    @SerializedName("Text")
    private String mText;

    /**
     * The text is raw HTML. TermsAndConditionsView renders it and makes its links tappable.
     */
    public String getText() {
        return mText;
    }
}
