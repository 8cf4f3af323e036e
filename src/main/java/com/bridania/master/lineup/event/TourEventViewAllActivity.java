package com.bridania.master.lineup.event;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * All events of a performer, upcoming and past (TourEventViewAllFragment), opened with the extra
 * ARTIST_ID and the event type filter extras.
 */
public class TourEventViewAllActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);
        // Only on first creation; a restored activity keeps the fragment the manager recreated. -1
        // when ARTIST_ID is missing.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, TourEventViewAllFragment.newInstance(
                    getIntent().getLongExtra("ARTIST_ID", -1), getIntent().getLongArrayExtra("event_type_filter_ids"),
                    getIntent().getStringExtra("event_filter_type"))).commit();
        }
    }
}
