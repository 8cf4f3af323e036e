package com.bridania.master.lineup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.AppPreferences;

/**
 * The lineup and my-schedule tabs (its title so far), filtered by the event type ids of the extra
 * event_type_filter_ids.
 */
public class LineupTabActivity extends BaseActivity {

    public static Intent createIntent(Context context, long[] eventTypeIds, String title) {
        return createIntent(context, title).putExtra("event_type_filter_ids", eventTypeIds);
    }

    public static Intent createIntent(Context context, String title) {
        return new Intent(context, LineupTabActivity.class).putExtra("title", title);
    }

    public static Intent createIntentForTab(Context context, AppPreferences.LineupTab tab) {
        return new Intent(context, LineupTabActivity.class).putExtra("lineup_tab", tab);
    }

    /**
     * Switches the open lineup screen to the tab; the screen has no tabs yet.
     */
    public static void goToLineupTab(AppPreferences.LineupTab tab) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
    }

    public long[] getFilterIds() {
        return getIntent().getLongArrayExtra("event_type_filter_ids");
    }
}
