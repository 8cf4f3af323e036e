package com.bridania.master.social;

import android.content.Context;
import android.content.Intent;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.AppPreferences;

/**
 * The news, social and notifications tabs (its title so far).
 */
public class NewsAndSocialTabActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, NewsAndSocialTabActivity.class);
    }

    public static Intent createIntentForTab(Context context, AppPreferences.SocialTab tab) {
        return createIntent(context).putExtra("social_tab", tab);
    }
}
