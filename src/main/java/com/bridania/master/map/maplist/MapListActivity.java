package com.bridania.master.map.maplist;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * The list of maps: those of the extra maplist_ids (comma-separated), else every top map, under
 * the extra maplist_title.
 */
public class MapListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_list_activity);
        String title = getIntent().getStringExtra("maplist_title");
        // Without the extra, the activity keeps its own title.
        if (title != null) {
            setTitle(title);
        }
        // Only on first creation; after a recreate the fragment manager restores the list, and
        // adding again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, MapListFragment.newInstance(getIntent().getStringExtra("maplist_ids")))
                    .commit();
        }
    }
}
