/*
 * Starts the Citizen e-mail login. createIntent packs the app id and two header colours into
 * extras, and onCreate hands them to CitizenLoginFragment, which is shown as a dialog over this
 * activity.
 */
package com.bridania.citizen.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The Citizen e-mail login: shows CitizenLoginFragment, which finishes this screen when it closes.
 */
public class CitizenLoginActivity extends AppCompatActivity {

    public static Intent createIntent(Context context, String citizenAppId, int headerBackgroundColor, int headerItemColor) {
        return new Intent(context, CitizenLoginActivity.class)
                .putExtra("citizen_app_id", citizenAppId)
                .putExtra("header_background_color", headerBackgroundColor)
                .putExtra("header_item_color", headerItemColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a rotation the fragment manager restores the dialog
        // already shown, and showing it again would stack a second one.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // Colour extras that are missing fall back to 0.
            CitizenLoginFragment.newInstance(intent.getStringExtra("citizen_app_id"),
                    intent.getIntExtra("header_background_color", 0),
                    intent.getIntExtra("header_item_color", 0))
                    .show(getFragmentManager(), "citizen_login");
        }
    }
}
