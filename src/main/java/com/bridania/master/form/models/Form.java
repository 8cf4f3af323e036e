/*
 * Gson model of a form file. Gson fills the private fields by reflection through the
 * SerializedName keys, and the class exposes them only through getters. Any key missing from the
 * file leaves its field at the Java default of 0, false or null. That means getHeader,
 * getSubmitButton and both list getters can return null.
 */
package com.bridania.master.form.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A form file of assets/forms: its header, sections of items, terms and submit button.
 */
public class Form {

    @SerializedName("AppFormId")
    private int mAppFormId;
    @SerializedName("ViewTitle")
    private String mViewTitle;
    @SerializedName("IsRequired")
    private boolean mIsRequired;
    @SerializedName("Header")
    private Header mHeader;
    @SerializedName("SubmitButton")
    private SubmitButton mSubmitButton;
    @SerializedName("TermsAndConditions")
    private List<TermsAndConditions> mTermsAndConditions;
    @SerializedName("Sections")
    private List<Section> mSectionList;

    public int getAppFormId() {
        return mAppFormId;
    }

    public String getViewTitle() {
        return mViewTitle;
    }

    /**
     * Whether onboarding may not skip the form.
     */
    public boolean isRequired() {
        return mIsRequired;
    }

    public Header getHeader() {
        return mHeader;
    }

    public SubmitButton getSubmitButton() {
        return mSubmitButton;
    }

    public List<TermsAndConditions> getTermsAndConditions() {
        return mTermsAndConditions;
    }

    public List<Section> getSectionList() {
        return mSectionList;
    }
}
