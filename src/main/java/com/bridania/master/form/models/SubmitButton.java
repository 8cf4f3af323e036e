/*
 * Gson model of the submit button; its text is null when absent.
 */
package com.bridania.master.form.models;

import com.google.gson.annotations.SerializedName;

public class SubmitButton {

    @SerializedName("Text")
    private String mText;

    public String getText() {
        return mText;
    }
}
