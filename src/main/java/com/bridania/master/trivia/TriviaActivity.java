/*
 * The trivia screen, whose createIntent builds the explicit intent that starts it over
 * BaseActivity.
 */
package com.bridania.master.trivia;

import android.content.Context;
import android.content.Intent;

import com.bridania.master.base.BaseActivity;

/**
 * The trivia game (its title).
 */
public class TriviaActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, TriviaActivity.class);
    }
}
