package com.bridania.master.social.faq;

import com.bridania.master.base.BaseActivity;

/**
 * The FAQ list (its title so far).
 */
public class FaqActivity extends BaseActivity {
}
