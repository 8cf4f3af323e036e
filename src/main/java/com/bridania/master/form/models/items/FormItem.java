/*
 * Gson model of one form field, plus the Type enum that sets how the field is typed in and
 * checked. Each Type carries an Android input type for the keyboard, decides whether a non-empty
 * response is acceptable, and builds the FormView for the item.
 */
package com.bridania.master.form.models.items;

import android.content.Context;
import android.text.InputType;
import android.util.Patterns;

import com.bridania.master.form.views.FormView;
import com.google.gson.annotations.SerializedName;

/**
 * A field of the form; its response goes to the server under its item id.
 */
public class FormItem {

    public enum Type {
        /**
         * TEXT capitalises the first letter of each word; EMAIL asks for an e-mail keyboard.
         */
        TEXT(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS),
        EMAIL(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        private final int mInputType;

        Type(int inputType) {
            mInputType = inputType;
        }

        public int getInputType() {
            return mInputType;
        }

        /**
         * Whether a response that is not empty has this type's form.
         */
        public boolean accepts(String response) {
            return this != EMAIL || Patterns.EMAIL_ADDRESS.matcher(response).matches();
        }

        public FormView createLayout(Context context, FormItem item) {
            return new FormView(context, item);
        }
    }

    @SerializedName("ItemId")
    private String mItemId;
    @SerializedName("Name")
    private String mName;
    /**
     * These defaults hold only when the key is missing, because Gson runs the field initialisers
     * through the no-argument constructor. A Type string that matches no constant gives null
     * instead.
     */
    @SerializedName("Type")
    private Type mType = Type.TEXT;
    @SerializedName("IsRequired")
    private boolean mIsRequired;
    /**
     * A weight of 100 fills the whole section row. Smaller weights share it: for example, 50 and
     * 50 put two fields side by side.
     */
    @SerializedName("Weight")
    private int mWeight = 100;

    public String getItemId() {
        return mItemId;
    }

    public String getName() {
        return mName;
    }

    public Type getType() {
        return mType;
    }

    public boolean isRequired() {
        return mIsRequired;
    }

    public int getWeight() {
        return mWeight;
    }
}
