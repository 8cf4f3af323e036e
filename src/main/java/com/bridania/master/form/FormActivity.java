/*
 * Hosts one FormFragment, built from the file_name extra, in the content frame.
 */
package com.bridania.master.form;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * The form of the file named by the extra file_name (in assets/forms).
 */
public class FormActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // the existing fragment, and adding again would show two forms.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, FormFragment.newInstance(getIntent().getStringExtra("file_name")),
                            FormFragment.FORM_FRAGMENT_TAG)
                    .commit();
        }
    }
}
