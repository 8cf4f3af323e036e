package com.bridania.master.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.bridania.master.R;

/**
 * Asks which account the schedule sync logs in with and hands the target fragment ACCOUNT_TYPE:
 * 2 for Facebook, 3 for a username and password.
 */
public class DoStuffLoginDialogFragment extends DialogFragment {

    /**
     * Indexed by list position, so it must keep the order of the accounts below.
     */
    private static final int[] ACCOUNT_TYPES = {2, 3};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Position 0 sends 2 (Facebook), position 1 sends 3 (username and password).
        CharSequence[] accounts = {getString(R.string.sync_account_facebook), getString(R.string.sync_account_user_pass)};
        // Cancel only dismisses the dialog; the target fragment gets no result then.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.sync_choose_account)
                .setItems(accounts, (dialog, which) -> getTargetFragment().onActivityResult(getTargetRequestCode(),
                        Activity.RESULT_OK, new Intent().putExtra("ACCOUNT_TYPE", ACCOUNT_TYPES[which])))
                .setNegativeButton(R.string.sync_cancel, null)
                .create();
    }
}
