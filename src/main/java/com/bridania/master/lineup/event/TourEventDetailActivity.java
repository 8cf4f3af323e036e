package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;

import com.bridania.master.lineup.artist.ArtistDetailActivity;

/**
 * An event of the tour: the event's page of the artist detail, opened with its artist's and its
 * own id.
 */
public class TourEventDetailActivity extends ArtistDetailActivity {

    public static Intent createEventIntent(Context context, long artistId, long eventId) {
        return new Intent(context, TourEventDetailActivity.class)
                .putExtra(EXTRA_OPEN_ARTIST_REQUEST, artistId)
                .putExtra(EXTRA_SPECIFIC_EVENT_REQUEST, eventId);
    }

    /**
     * Carries the event type filter of the calling screen, under the same keys the other lineup
     * activities read.
     */
    public static Intent createEventIntent(Context context, long artistId, long eventId, long[] eventTypeIds, String eventFilterType) {
        return createEventIntent(context, artistId, eventId)
                .putExtra("event_type_filter_ids", eventTypeIds)
                .putExtra("event_filter_type", eventFilterType);
    }
}
