/*
 * Shows the events of one event type in a full-screen list, opened through an intent that carries
 * the type id. `onCreate` reads the id, sets the screen title to the type's name, and on first
 * creation adds one fragment to the content frame. A preference picks that fragment: a
 * `WhenFragment` or a `LineupFragment`, each given the id as a one-element array. The "use when
 * spinner" flag is written into the extras, but `onCreate` never reads it.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.interfaces.OnClickGridViewCallback;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.lineup.whenwhere.WhenFragment;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;

public class EventTypeListActivity extends BaseActivity implements OnClickGridViewCallback {

    /**
     * Same as the three-argument form with `showWhenSpinner` set to false.
     */
    public static Intent createIntent(Context context, long eventType) {
        Intent intent = new Intent(context, EventTypeListActivity.class);
        intent.putExtras(createExtras(eventType, false));
        return intent;
    }

    public static Intent createIntent(Context context, long eventType, boolean showWhenSpinner) {
        Intent intent = new Intent(context, EventTypeListActivity.class);
        intent.putExtras(createExtras(eventType, showWhenSpinner));
        return intent;
    }

    /**
     * The key strings here must match the ones `onCreate` reads; only the event type id is read
     * back there.
     */
    public static Bundle createExtras(long eventType, boolean showWhenSpinner) {
        Bundle bundle = new Bundle();
        bundle.putLong("extra_event_type_id", eventType);
        bundle.putBoolean("extra_use_when_spinner", showWhenSpinner);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerAllEnabled(false);

        Fragment fragment = null;

        Database db = DatabaseFactory.getAppDatabase();

        Bundle extras = getIntent().getExtras();
        // If the extra is absent the id is -1, and that value still reaches the title query and
        // the fragment.
        long eventTypeId = extras.getLong("extra_event_type_id", -1L);
        long[] idArray = new long[]{eventTypeId};

        // The title is set before the saved-state check, so a recreated activity gets its title
        // too.
        setTitle(ModelQueries.getEventTypeName(db, eventTypeId));

        // A recreated activity (e.g. after rotation) gets its list back from the fragment manager.
        if (savedInstanceState != null) {
            // Returning here stops a second fragment being added on top of the one the fragment
            // manager restores.
            return;
        }

        if (PreferencesFactory.getActiveAppPreferences().isFilteringTypelistToWhen()) {
            fragment = WhenFragment.newInstance(idArray);
        } else {
            fragment = LineupFragment.newInstance(true, idArray);
        }

        if (fragment != null) {
            fragment.setUserVisibleHint(true);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.add(R.id.content_frame, fragment);

            transaction.commit();
        } else {
            finish();
        }
    }

    @Override
    public void onClickGridView(int position) {

    }

}
