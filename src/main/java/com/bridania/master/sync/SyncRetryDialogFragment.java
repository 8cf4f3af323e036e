/*
 * Shows the retry prompt for a failed schedule sync. newInstance stores the action in the
 * arguments, and onCreateDialog reads it back to choose the message. On Retry, the dialog passes
 * the same action to the target fragment's onActivityResult with RESULT_OK, while Cancel reports
 * nothing. The caller must set a target fragment before showing the dialog, because Retry calls it
 * directly.
 */
package com.bridania.master.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.bridania.master.R;

/**
 * Offers to retry a failed schedule sync: action 1 logs in again, action 2 syncs again. Retry hands
 * the target fragment the ACTION.
 */
public class SyncRetryDialogFragment extends DialogFragment {

    public static SyncRetryDialogFragment newInstance(int action) {
        SyncRetryDialogFragment fragment = new SyncRetryDialogFragment();
        Bundle args = new Bundle();
        args.putInt("ACTION", action);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Any action other than 1 shows the sync message, so 2 and an unset 0 look the same.
        int action = requireArguments().getInt("ACTION");
        return new AlertDialog.Builder(requireContext())
                .setMessage(action == 1 ? R.string.sync_retry_login : R.string.sync_retry_sync)
                .setNegativeButton(R.string.sync_cancel, null)
                .setPositiveButton(R.string.sync_retry, (dialog, which) -> getTargetFragment().onActivityResult(
                        getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtra("ACTION", action)))
                .create();
    }
}
