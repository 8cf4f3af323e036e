/*
 * Opens a tour performer's detail from the lineup, using the performer detail screen under its own
 * activity class.
 */
package com.bridania.master.lineup.lineup;

import android.content.Context;
import android.content.Intent;

import com.bridania.master.lineup.artist.TourPerformerDetailActivity;
import com.bridania.master.model.Artist;

/**
 * A performer opened from the tour lineup.
 */
public class TourPerformerActivity extends TourPerformerDetailActivity {

    public static Intent newIntent(Context context, Artist artist) {
        // Only the artist id is put in the intent. No filter extras are set, so the detail screen
        // reads null for them.
        return new Intent(context, TourPerformerActivity.class).putExtra("OPEN_ARTIST_BY_ID", artist.getId());
    }
}
