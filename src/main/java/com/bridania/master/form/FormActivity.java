package com.bridania.master.form;

import com.bridania.master.base.BaseActivity;

/**
 * The form of the extra file_name (its title so far).
 */
public class FormActivity extends BaseActivity {
}
