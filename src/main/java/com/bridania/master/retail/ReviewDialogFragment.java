/*
 * Builds a dialog for rating and reviewing one event or one vendor POI. Which one depends on the
 * factory used, which stores either event_id or vendor_id. Submitting writes one review row from
 * the rating bar, the text box and the current time. Cancelling writes nothing.
 */
package com.bridania.master.retail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventReview;
import com.bridania.master.model.POI;
import com.bridania.master.model.VendorReview;

/**
 * Asks for a rating and a review of an event or a vendor, and keeps it among its reviews, marked to
 * be sent (IsDirty); then hands the fragment result "review" to its host.
 */
public class ReviewDialogFragment extends DialogFragment {

    /**
     * Only the id and title are kept, as arguments, so the dialog can be rebuilt after recreation
     * without the event object.
     */
    public static ReviewDialogFragment newEventInstance(Event event) {
        ReviewDialogFragment fragment = new ReviewDialogFragment();
        Bundle args = new Bundle();
        args.putLong("event_id", event.getId());
        args.putString("title", event.getTitle());
        fragment.setArguments(args);
        return fragment;
    }

    public static ReviewDialogFragment newVendorInstance(POI poi) {
        ReviewDialogFragment fragment = new ReviewDialogFragment();
        Bundle args = new Bundle();
        args.putLong("vendor_id", poi.getId());
        args.putString("title", poi.getName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The parent is null because the AlertDialog attaches the view through setView.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.review_dialog, null);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setView(view)
                .setNegativeButton(R.string.review_cancel, null)
                .setPositiveButton(R.string.review_submit, (dialog, which) -> {
                    ContentValues values = new ContentValues();
                    // The presence of the vendor_id key picks the table. An event instance never
                    // has that key, so its review goes to the event table.
                    boolean vendor = getArguments().containsKey("vendor_id");
                    if (vendor) {
                        values.put(VendorReview.KEY_VENDOR_ID, getArguments().getLong("vendor_id"));
                    } else {
                        values.put(EventReview.KEY_EVENT_ID, getArguments().getLong("event_id"));
                    }
                    // getRating returns a float; the cast drops a half star, so 3.5 is stored as
                    // 3.
                    values.put(EventReview.KEY_RATING, (int) ((RatingBar) view.findViewById(R.id.review_rating)).getRating());
                    values.put(EventReview.KEY_REVIEW_TEXT, ((EditText) view.findViewById(R.id.review_text)).getText().toString());
                    // Stored in seconds since the epoch, not milliseconds.
                    values.put(EventReview.KEY_REVIEW_DATE_TIME, System.currentTimeMillis() / 1000);
                    values.put(EventReview.KEY_IS_DIRTY, true);
                    // Both review tables name these columns alike
                    DatabaseFactory.getAppDatabase().insert(vendor ? VendorReview.KEY_TABLE_NAME : EventReview.KEY_TABLE_NAME, values);
                    // The empty bundle only signals that a review was saved. POIDetailActivity
                    // listens for "review" on the manager the dialog was shown with, and reloads
                    // its reviews.
                    getParentFragmentManager().setFragmentResult("review", new Bundle());
                })
                .create();
    }
}
