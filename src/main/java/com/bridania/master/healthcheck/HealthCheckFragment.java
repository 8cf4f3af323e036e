/*
 * Builds an alert that lists the on-site checks that fail. Each check runs only when its argument
 * flag is true, and each failure adds its own string to the message. The dialog has a single OK
 * button that just closes it.
 */
package com.bridania.master.healthcheck;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.bridania.master.R;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;

/**
 * Tells the user which of the requested on-site checks fail: Bluetooth, and location permission
 * with location services.
 */
public class HealthCheckFragment extends DialogFragment {
    public static final String TAG = "HealthCheckFragment";
    public static final String CHECK_BLUETOOTH = "check_bluetooth";
    public static final String CHECK_LOCATION = "check_location";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        StringBuilder message = new StringBuilder();
        // A missing flag reads as false, so a check nobody asked for is skipped.
        if (requireArguments().getBoolean(CHECK_BLUETOOTH) && !Utils.hasBluetoothOn()) {
            message.append(getString(R.string.health_check_bluetooth)).append('\n');
        }
        // Location fails when the permission is missing or location services are off; both cases
        // add the same single line.
        if (requireArguments().getBoolean(CHECK_LOCATION) && (!PermissionsManager.isLocationPermissionGranted(context)
            || !Utils.locationServicesEnabled(context))) {
            message.append(getString(R.string.health_check_location));
        }
        // trim drops the trailing newline when only the Bluetooth line was added. When nothing
        // fails, the message has no text.
        return new AlertDialog.Builder(context)
            .setTitle(R.string.health_check_title)
            .setMessage(message.toString().trim())
            .setPositiveButton(android.R.string.ok, null)
            .create();
    }
}
