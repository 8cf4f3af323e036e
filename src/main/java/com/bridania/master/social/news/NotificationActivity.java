package com.bridania.master.social.news;

import com.bridania.master.base.BaseActivity;

/**
 * The notifications list (its title so far).
 */
public class NotificationActivity extends BaseActivity {
}
