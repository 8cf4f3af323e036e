/*
 * Shows an event's participants and turns taps into artist or artist-event screens. The event type
 * filter extras are not given to the fragment. The activity keeps them in its intent and passes
 * them on with each tap, so the opened artist screen filters like the screen that started this
 * one.
 */
package com.bridania.master.lineup.participant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;

/**
 * The artists of an event (ParticipantsFragment); a tap opens the artist with the event type
 * filter of the screen it came from.
 */
public class ParticipantsActivity extends BaseActivity implements ParticipantsFragment.Callback {

    /**
     * Bundles the event id with the filter extras under the keys that onClickParticipant reads
     * back.
     */
    public static Intent createParticipantsIntent(Context context, long eventId, long[] eventTypeIds, String eventFilterType) {
        return new Intent(context, ParticipantsActivity.class)
                .putExtra(ParticipantsFragment.ARG_EVENT_ID, eventId)
                .putExtra("event_type_filter_ids", eventTypeIds)
                .putExtra("event_filter_type", eventFilterType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);
        // The fragment is added only on the first creation; a recreated activity keeps the
        // restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, ParticipantsFragment.newInstance(getIntent().getLongExtra(ParticipantsFragment.ARG_EVENT_ID, -1)))
                    .commit();
        }
    }

    @Override
    public void onClickParticipant(long id) {
        // A tap on a participant alone opens that artist's page.
        startActivity(ArtistDetailActivity.createArtistIntent(this, id, getIntent().getLongArrayExtra("event_type_filter_ids"),
                getIntent().getStringExtra("event_filter_type")));
    }

    @Override
    public void onClickParticipant(long participantId, long eventId) {
        // With an event id as well, the artist detail opens for that event.
        startActivity(ArtistDetailActivity.createEventIntent(this, participantId, eventId, getIntent().getLongArrayExtra("event_type_filter_ids"),
                getIntent().getStringExtra("event_filter_type")));
    }
}
