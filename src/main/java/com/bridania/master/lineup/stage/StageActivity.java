/*
 * Shows one stage through StageFragment and handles its callbacks: tickets open in a web view and
 * an artist opens the artist detail screen. The event type filter read from the intent goes on to
 * both the fragment and the artist screen.
 */
package com.bridania.master.lineup.stage;

import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.web.WebActivity;

/**
 * A stage: its events by day and its description (StageFragment), opened with the extra StageId
 * and the event type filter of the screen it came from.
 */
public class StageActivity extends ProfileActivity implements StageFragment.Callback {

    private long[] mEventTypeIds;
    private String mEventFilterType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read on every creation, not just the first, since displayArtistDetails needs them after
        // a restore too.
        mEventTypeIds = getIntent().getLongArrayExtra("event_type_filter_ids");
        mEventFilterType = getIntent().getStringExtra("event_filter_type");
        if (savedInstanceState == null) {
            // A missing StageId reaches the fragment as -1.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, StageFragment.newInstance(getIntent().getLongExtra("StageId", -1), mEventTypeIds, mEventFilterType))
                    .commit();
        }
    }

    @Override
    public void onClickTickets(String url) {
        startActivity(new Intent(this, WebActivity.class).putExtra("webview_url", url));
    }

    @Override
    public void displayArtistDetails(long artistId, long eventId) {
        startActivity(ArtistDetailActivity.createEventIntent(this, artistId, eventId, mEventTypeIds, mEventFilterType));
    }
}
