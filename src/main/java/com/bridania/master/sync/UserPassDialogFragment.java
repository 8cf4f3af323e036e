package com.bridania.master.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.bridania.master.R;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;

/**
 * Asks for the schedule sync account; on log in it keeps the username and password and tells the
 * target fragment, which then syncs (the account is signed in once the server accepts it). Cancel
 * tells nobody.
 */
public class UserPassDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Null root, since the dialog gives the view its parent through setView.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.sync_user_pass_dialog, null);
        EditText username = view.findViewById(R.id.sync_username);
        EditText password = view.findViewById(R.id.sync_password);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.sync_login_title)
                .setView(view)
                .setNegativeButton(R.string.sync_cancel, null)
                .setPositiveButton(R.string.general_log_in, (dialog, which) -> {
                    // Saved before the target is told, so the sync it starts finds the new
                    // account. Empty fields are kept as empty strings.
                    AppPreferences preferences = PreferencesFactory.getActiveAppPreferences();
                    preferences.setSyncUsername(username.getText().toString());
                    preferences.setSyncPassword(password.getText().toString());
                    // Null intent: the result carries only RESULT_OK, no data.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                })
                .create();
    }
}
