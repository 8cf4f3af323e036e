package com.bridania.master.lineup.artist;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * A performer of the tour (TourPerformerDetailFragment), opened with the extra OPEN_ARTIST_BY_ID
 * and the event type filter extras. The fragment brings its own toolbar.
 */
public class TourPerformerDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);
        // Only on first creation. After a restore, the fragment manager brings the fragment back
        // with its arguments, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            // -1 when the intent carries no artist id.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, TourPerformerDetailFragment.newInstance(
                    getIntent().getLongExtra(TourPerformerDetailFragment.EXTRA_OPEN_ARTIST_REQUEST, -1),
                    getIntent().getLongArrayExtra("event_type_filter_ids"), getIntent().getStringExtra("event_filter_type"))).commit();
        }
    }
}
