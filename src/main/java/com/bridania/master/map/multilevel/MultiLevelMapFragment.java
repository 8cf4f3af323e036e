/*
 * Shows one child map of a parent map at a time inside a child fragment container, with a
 * bottom-sheet picker for switching among the parent's children. onViewCreated reads the children
 * from the database in SortOrder, takes the chosen id from saved state or arguments, then sets the
 * title and loads that map. The picker's callback repeats the title and load steps for a new
 * choice. mSelectedMapId is the shared state and is saved across recreation; 0 means no explicit
 * choice and falls back to the first child. While started, the fragment listens on the default
 * EventBus for pin selection and restyles the selector.
 */
package com.bridania.master.map.multilevel;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.BaseFestMapFragment;
import com.bridania.master.map.FestMapFragment;
import com.bridania.master.map.basic.BasicMapFragment;
import com.bridania.master.map.parking.ParkingMapFragment;
import com.bridania.master.model.Map;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.view.FestCardDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MultiLevelMapFragment extends Fragment {
    public static final String MAP_ID = "map_id";
    /**
     * The same key is used in the arguments and in the saved state, so a restored value is read
     * the same way as a passed one.
     */
    public static final String SELECTED_MAP_ID = "selected_map_id";

    private TextView mMapNameTv;
    private RelativeLayout mMapSelectorLayout;

    /**
     * Id of the child map currently shown; 0 stands for no explicit choice.
     */
    private long mSelectedMapId;

    /**
     * Without a selected id, Bundle.getLong later yields 0, so the first child by SortOrder is
     * shown.
     */
    public static MultiLevelMapFragment newInstance(long mapId) {
        MultiLevelMapFragment f = new MultiLevelMapFragment();

        Bundle args = new Bundle();
        args.putLong(MAP_ID, mapId);

        f.setArguments(args);
        return f;
    }

    public static MultiLevelMapFragment newInstance(long mapId, long selectedMapId) {
        MultiLevelMapFragment f = new MultiLevelMapFragment();

        Bundle args = new Bundle();
        args.putLong(MAP_ID, mapId);
        args.putLong(SELECTED_MAP_ID, selectedMapId);

        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.multilevel_map_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        long parentMapId = getArguments().getLong(MAP_ID);

        // Saved state wins over arguments, so after recreation the fragment keeps the map the user
        // switched to rather than the one it was opened with.
        if (savedInstanceState != null) {
            mSelectedMapId = savedInstanceState.getLong(SELECTED_MAP_ID);
        } else {
            mSelectedMapId = getArguments().getLong(SELECTED_MAP_ID);
        }

        mMapSelectorLayout = view.findViewById(R.id.multilevel_selector);
        mMapNameTv = view.findViewById(R.id.map_name);

        // Children are read once per view and shared by the title, the picker and the fallback
        // below. The code needs at least one child here, since the 0 fallback reads index 0.
        final List<Map> mapList = getMaps(parentMapId);

        setMapTitle(mSelectedMapId, mapList);

        final FestCardDialog festCardDialog = new FestCardDialog(getContext());
        festCardDialog.setContentView(R.layout.multilevel_map_selector);
        // Expanding the sheet on every show makes the whole list visible at once instead of the
        // collapsed state.
        festCardDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                FrameLayout bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        final RecyclerView mapsRecyclerView = festCardDialog.findViewById(R.id.maps_recycler_view);
        mapsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mMapSelectorLayout.setOnClickListener(v -> {
            // A fresh adapter on each click gets the current mSelectedMapId, so the picker
            // reflects the latest choice. Picking a row updates that state, the title and the
            // shown map, then closes the sheet.
            MultiLevelMapAdapter adapter = new MultiLevelMapAdapter(mSelectedMapId, mapList, selectedId -> {
                mSelectedMapId = selectedId;
                setMapTitle(selectedId, mapList);
                festCardDialog.dismiss();
                loadMap(selectedId);
            });

            mapsRecyclerView.setAdapter(adapter);
            festCardDialog.show();

            ImageView btnExit = festCardDialog.findViewById(R.id.exit_btn);
            btnExit.setOnClickListener(v1 -> festCardDialog.dismiss());
        });

        // For example, arguments with no selected id give 0 here, so the first child's id is
        // loaded instead.
        if (mSelectedMapId != 0) {
            loadMap(mSelectedMapId);
        } else {
            loadMap(mapList.get(0).getId());
        }
    }

    /**
     * Puts the fragment that matches the map's type into map_container, replacing any earlier one.
     */
    private void loadMap(long mapId) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        try {
            // If the model lookup throws, the method returns before commit and the current child
            // fragment stays in place.
            String mapType = ((Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, mapId)).getMapType();

            // A type other than the three listed adds no operation, so the commit below changes
            // nothing.
            switch (mapType) {
                case "gps":
                    transaction.replace(R.id.map_container, FestMapFragment.newInstance(mapId, null, 0));
                    break;

                case "basic":
                    transaction.replace(R.id.map_container, BasicMapFragment.newInstance(mapId));
                    break;

                case "parking":
                    transaction.replace(R.id.map_container, ParkingMapFragment.newInstance(mapId, null, 0));
                    break;
            }

        } catch (Exception e) {
            return;
        }

        transaction.commit();

    }

    //TODO: Do we want to play an animation when switching the title?

    private void setMapTitle(long mapId, List<Map> maps) {
        int size = maps.size();
        if (mapId == 0) {
            mMapNameTv.setText(maps.get(0).getDisplayName());
            return;
        }

        for (int index = 0; index < size; index++) {
            if (maps.get(index).getId() == mapId) {
                mMapNameTv.setText(maps.get(index).getDisplayName());
            }
        }
    }

    private List<Map> getMaps(long parentMapId) {
        Database db = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());

        // parentMapId is a long, so concatenating it puts only a number into the SQL.
        final String query = "SELECT * FROM Maps WHERE ParentMapId = " + parentMapId + " ORDER BY SortOrder ASC";
        Cursor cursor = db.rawQuery(query);

        final List<Map> maps = new ArrayList<>();

        // A load failure ends the loop, and the maps read so far are returned; the finally block
        // closes the cursor in every case.
        try {
            while (cursor.moveToNext()) {
                maps.add(Map.LOADER.loadModel(cursor));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return maps;
    }

    /**
     * Swaps the selector's background between its selected and normal drawables.
     */
    private void toggleSelectorOverlay(boolean show) {
        if (show) {
            mMapSelectorLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.maps_layers_btn_s));
        } else {
            mMapSelectorLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.maps_layers_btn));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putLong(SELECTED_MAP_ID, mSelectedMapId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the current title text, so the screen view names the map on display.
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_map), mMapNameTv.getText().toString());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so events arrive only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because the handler changes a view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseFestMapFragment.SelectedPin selectedPin) {
        toggleSelectorOverlay(selectedPin.isSelected());
    }
}
