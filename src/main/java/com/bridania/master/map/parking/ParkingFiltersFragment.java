/*
 * Lists one map's parking pin category filters in its own toolbar, with a saved-pins entry
 * appended at the end and an up button that pops the back stack. Tapping the saved-pins row opens
 * a SavedPinsFragment over the activity content. Tapping any other row flips its checkbox, sends
 * the new state to the activity-scoped MapViewModel and logs an analytics event. The map model
 * loaded in onViewCreated supplies both the saved-pin category id and the map name for analytics.
 */
package com.bridania.master.map.parking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapViewModel;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.map.savedpins.SavedPinsFragment;
import com.bridania.master.model.Map;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.List;

public class ParkingFiltersFragment extends Fragment {

    public static final String MAP_ID = "map_id";

    private MapViewModel mMapViewModel;
    /**
     * Loaded in onViewCreated; the click handler reads its saved-pin category id and display name.
     */
    private Map mMap;

    public static ParkingFiltersFragment newInstance(long mapId) {
        ParkingFiltersFragment f = new ParkingFiltersFragment();

        Bundle args = new Bundle();
        args.putLong(MAP_ID, mapId);

        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_filters_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Needed so that onCreateOptionsMenu below is called, which clears the menu.
        setHasOptionsMenu(true);

        // Scoped to the activity, so filter changes reach the same MapViewModel instance that
        // other fragments of this activity obtain.
        mMapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);

        long mapId = getArguments().getLong(MAP_ID);

        final RecyclerView recyclerView = v.findViewById(R.id.points_of_interest_recylerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The friends section of the shared filters layout is hidden for this screen.
        LinearLayout friends = v.findViewById(R.id.friends);
        friends.setVisibility(View.GONE);

        // The toolbar becomes the activity's action bar so the up arrow can be enabled on it
        // below.
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        final ParkingFiltersFragment fragment = this;
        // Up pops the back stack and returns to whatever was shown before this fragment.
        toolbar.setNavigationOnClickListener(view -> {
            fragment.getFragmentManager().popBackStack();
        });

        toolbar.setTitle(Utils.formatTitleText(getContext(), getString(R.string.map_filters)));

        try {
            mMap = (Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, mapId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Database db = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());
        final List<MapPinCategoryFilter> filters = mMapViewModel.getMapPinCategories(getContext());
        // The saved-pins category goes last, after the categories from the view model, so the
        // returned list must accept add.
        filters.add(mMapViewModel.getSavedPinCategory(db, mapId));

        recyclerView.setAdapter(new ParkingFiltersAdapter(filters, (filter, checkbox) -> {

            // The saved-pins row is identified by id rather than by position, so it is recognised
            // wherever the adapter shows it.
            if (filter.getId() == mMap.getSavedPinCategoryId()) {
                FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
                Fragment pinsFragment = SavedPinsFragment.newInstance(mapId, filter.getId());

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.filter_in_right, R.anim.filter_out_right, R.anim.filter_in_right, R.anim.filter_out_right);
                // The fragment is added over android.R.id.content rather than replacing it, so
                // this list stays underneath and back returns to it. The same animation pair
                // serves both enter and pop.
                transaction.add(android.R.id.content, pinsFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                // The checkbox is flipped here, so the state sent to the view model and the event
                // chosen below both use the new state. For example, a row going from unchecked to
                // checked logs addfilter.
                checkbox.setChecked(!checkbox.isChecked());
                mMapViewModel.updateParkingCategory(filter.getId(), checkbox.isChecked());

                //-- Analytics event for filtering by a certain Map category type
                Bundle data = new Bundle();
                data.putString(fragment.getString(R.string.analytics_param_key_category), fragment.getString(R.string.analytics_param_value_maps));
                data.putString(fragment.getString(R.string.analytics_param_key_mapname), fragment.mMap.getDisplayName());
                data.putString(fragment.getString(R.string.analytics_param_key_name), filter.getName());
                String event = (checkbox.isChecked()) ? fragment.getString(R.string.analytics_event_addfilter) : fragment.getString(R.string.analytics_event_unfilter);
                AnalyticsManagerVersion4.trackEvent(fragment.getContext(), event, data);
            }
        }));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing drops any items the activity or other fragments put in the menu, leaving the
        // toolbar with only its up button.
        menu.clear();
    }
}
