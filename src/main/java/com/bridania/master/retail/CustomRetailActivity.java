package com.bridania.master.retail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.base.BaseActivity;

/**
 * The retail screen of a menu entry's tag, under the entry's title (its title so far).
 */
public class CustomRetailActivity extends BaseActivity {

    public static Intent createStandardIntent(Context context, String tag, String title) {
        return new Intent(context, CustomRetailActivity.class).putExtra("tag", tag).putExtra("title", title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
    }
}
