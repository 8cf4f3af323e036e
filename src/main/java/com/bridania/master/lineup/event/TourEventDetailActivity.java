package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;

import com.bridania.master.base.BaseActivity;

/**
 * An event of the tour (its title so far), opened with its artist's and its own id.
 */
public class TourEventDetailActivity extends BaseActivity {

    public static Intent createEventIntent(Context context, long artistId, long eventId) {
        return new Intent(context, TourEventDetailActivity.class)
                .putExtra("OPEN_ARTIST_BY_ID", artistId)
                .putExtra("SHOW_SPECIFIC_EVENT", eventId);
    }

    public static Intent createEventIntent(Context context, long artistId, long eventId, long[] eventTypeIds, String eventFilterType) {
        return createEventIntent(context, artistId, eventId)
                .putExtra("event_type_filter_ids", eventTypeIds)
                .putExtra("event_filter_type", eventFilterType);
    }
}
