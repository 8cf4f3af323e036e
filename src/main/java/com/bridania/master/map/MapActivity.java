package com.bridania.master.map;

import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.multilevel.MultiLevelMapFragment;
import com.bridania.master.model.Map;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

/**
 * The map of the extra map_id (optional pin_type / pin_id select a pin): its levels when it has
 * any, else the festival map. The filter and search screens of the map open over it.
 */
public class MapActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The filter screens set their own toolbar as the action bar; the map's comes back with them gone.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setSupportActionBar(toolbar);
            }
        });

        // Defaults to 0 when the extra is missing; when no map comes back, the screen closes.
        long mapId = getIntent().getLongExtra("map_id", 0);
        Map map = (Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, mapId);
        if (map == null) {
            finish();
            return;
        }
        setTitle(map.getDisplayName());
        // Only on a fresh start, since the fragment manager restores the map fragment after
        // recreation.
        if (savedInstanceState == null) {
            // A map that is the parent of other maps shows its levels; pin_type and pin_id only
            // reach the festival map.
            Fragment fragment = hasLevels(mapId) ? MultiLevelMapFragment.newInstance(mapId)
                    : FestMapFragment.newInstance(mapId, getIntent().getStringExtra("pin_type"), getIntent().getLongExtra("pin_id", 0));
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    private static boolean hasLevels(long mapId) {
        // Any map whose ParentMapId is this one means the map has levels.
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT 1 FROM Maps WHERE ParentMapId = ?",
                new String[]{String.valueOf(mapId)});
        try {
            return cursor.moveToFirst();
        } finally {
            // Closed in finally so that the cursor is released even when moveToFirst throws.
            cursor.close();
        }
    }
}
