/*
 * Lists the stored reviews of an event as a plain two-line list, built in onCreate. Each review
 * becomes a map with the keys "stars" and "text", and SimpleAdapter binds those keys to the two
 * text views of the platform's simple_list_item_2 layout.
 */
package com.bridania.master.lineup.event;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.EventReview;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ReviewModel;
import com.bridania.master.retail.RatingHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The written reviews of an event (extra event_id): rating and text.
 */
public class EventReviewActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);
        List<Map<String, String>> rows = new ArrayList<>();
        // A missing event_id gives -1. Each returned model is cast to EventReview, so the query
        // must return only that type.
        for (ReviewModel model : ModelQueries.getReviewsByEvent(DatabaseFactory.getAppDatabase(), getIntent().getLongExtra("event_id", -1))) {
            EventReview review = (EventReview) model;
            Map<String, String> row = new HashMap<>();
            // The title follows the stars after two spaces, and is left out when it is null.
            row.put("stars", RatingHolder.stars(review.getRating()) + (review.getTitle() == null ? "" : "  " + review.getTitle()));
            row.put("text", review.getReviewText());
            rows.add(row);
        }
        ListView list = new ListView(this);
        list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2, new String[]{"stars", "text"},
                new int[]{android.R.id.text1, android.R.id.text2}));
        setContentView(list);
    }
}
