/*
 * Only supplies an explicit intent for this activity; it adds no behaviour of its own to
 * BaseActivity.
 */
package com.bridania.master.scavenger;

import android.content.Context;
import android.content.Intent;

import com.bridania.master.base.BaseActivity;

/**
 * The scavenger hunt (its title).
 */
public class ScavengerHuntActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ScavengerHuntActivity.class);
    }
}
