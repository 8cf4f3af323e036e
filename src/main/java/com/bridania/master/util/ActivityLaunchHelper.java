/*
 * Starts the radio screen from the given activity with a plain explicit intent that carries no
 * extras.
 */
package com.bridania.master.util;

import android.app.Activity;
import android.content.Intent;

import com.bridania.master.radio.RadioActivity;

public class ActivityLaunchHelper {

    public static void launchRadio(Activity activity) {
        activity.startActivity(new Intent(activity, RadioActivity.class));
    }
}
