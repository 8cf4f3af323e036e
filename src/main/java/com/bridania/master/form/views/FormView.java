/*
 * Wraps one inflated input row for a form item. The constructor sets the hint, keyboard and row
 * weight from the item, and the other methods read, fill, check and flag that input.
 * FormUtils.buildResponseJson reads each view's response under its item's id.
 */
package com.bridania.master.form.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.form.models.items.FormItem;

/**
 * The input of one form item, named by its hint.
 */
public class FormView {

    private final FormItem mFormItem;
    private final View mView;
    private final EditText mInput;

    public FormView(Context context, FormItem formItem) {
        mFormItem = formItem;
        // Inflated with no parent, so the layout's root params are dropped; the next line supplies
        // them.
        mView = LayoutInflater.from(context).inflate(R.layout.form_item_view, null);
        // Width 0 with a weight lets a horizontal LinearLayout split the row by weight. These
        // params only take effect when the parent is a LinearLayout.
        mView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, formItem.getWeight()));
        mInput = mView.findViewById(R.id.form_item_input);
        mInput.setHint(formItem.getName());
        mInput.setInputType(formItem.getType().getInputType());
    }

    /**
     * Empty is valid only for an item that is not required; anything else must suit the type.
     */
    public boolean isValid() {
        String response = getResponse();
        return response.isEmpty() ? !mFormItem.isRequired() : mFormItem.getType().accepts(response);
    }

    public void showError() {
        mInput.setError(mView.getContext().getString(R.string.form_item_invalid));
    }

    public View getView() {
        return mView;
    }

    public void setResponse(String response) {
        mInput.setText(response);
    }

    public String getResponse() {
        // The response is trimmed, so a response of only spaces counts as empty.
        return mInput.getText().toString().trim();
    }

    public FormItem getFormItem() {
        return mFormItem;
    }
}
