package com.bridania.master.form.models;

import com.bridania.master.form.models.items.FormItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One row of the form; its items share the row by their weights (of 100).
 */
public class Section {

    @SerializedName("FormItems")
    private List<FormItem> mFormItemList;

    /**
     * Null when the section in the file has no FormItems key.
     */
    public List<FormItem> getFormItemList() {
        return mFormItemList;
    }
}
