/*
 * Lists the types of one pin category on a map and lets each type be switched on or off.
 * newInstance stores the map and category ids in the arguments. onViewCreated sets up the toolbar,
 * shows the category name from ModelCore, loads the types through the activity-scoped MapViewModel
 * and binds them to a MapFiltersAdapter. A click flips the checkbox, saves the new state with
 * updateType and sends an analytics event naming the map and the type.
 */
package com.bridania.master.map.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapViewModel;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.List;

public class MapTypesFragment extends Fragment{

    /**
     * These key strings match those of MapFiltersFragment, which opens this screen through
     * newInstance.
     */
    public static final String MAP_ID = "map_id";
    public static final String CATEGORY_ID = "category_id";

    /**
     * Taken from the activity, so type changes here go to the same view model the filters screen
     * uses.
     */
    private MapViewModel mMapViewModel;

    public static MapTypesFragment newInstance(final long mapId, final long categoryId) {
        final MapTypesFragment fragment = new MapTypesFragment();
        final Bundle bundle = new Bundle();
        bundle.putLong(MAP_ID, mapId);
        bundle.putLong(CATEGORY_ID, categoryId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_types_layout, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        mMapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);

        // Both ids fall back to 0 when the arguments lack them.
        final long mapId = getArguments().getLong(MAP_ID);
        final long categoryId = getArguments().getLong(CATEGORY_ID);

        TextView typeNameTv = v.findViewById(R.id.type_name_label);

        final RecyclerView typesRecyclerView = v.findViewById(R.id.types_recyclerview);
        typesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        final Toolbar toolbar = v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        final ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }

        // Pops this fragment and returns to the filters screen that added it with addToBackStack.
        toolbar.setNavigationOnClickListener(view -> getFragmentManager().popBackStack());

        toolbar.setTitle(Utils.formatTitleText(getContext(), getString(R.string.map_filters)));

        try{
            // If the category lookup throws, the exception is printed and the label keeps its
            // layout text.
            MapPinCategories category = (MapPinCategories) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_CATEGORY, categoryId);
            typeNameTv.setText(category.getName());
        } catch (Exception ex){
            ex.printStackTrace();
        }

        final Database database = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());
        // Uses the same active-app database as the filters screen, so type changes apply to that
        // app's data.
        final List<MapPinCategoryFilter> filters = mMapViewModel.getMapPinTypes(database, mapId, categoryId);

        typesRecyclerView.setAdapter(new MapFiltersAdapter(filters, (filter, checkbox) -> {
            // Flipped by hand; the new state is what updateType saves. Example: checked becomes
            // unchecked, so updateType gets false and the unfilter event is sent.
            checkbox.setChecked(!checkbox.isChecked());

            mMapViewModel.updateType(database, filter.getId(), mapId, checkbox.isChecked());

            try{
                // The map is fetched on each click only for its display name in the event. If this
                // throws, the type change above is already saved and only the analytics event is
                // skipped.
                com.bridania.master.model.Map map = (com.bridania.master.model.Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, mapId);

                Bundle params = new Bundle();
                params.putString(
                        getString(R.string.analytics_param_key_category),
                        getString(R.string.analytics_param_value_maps)
                );
                params.putString(getString(R.string.analytics_param_key_mapname), map.getDisplayName());
                params.putString(getString(R.string.analytics_param_key_name), filter.getName());
                String event = checkbox.isChecked() ? getString(R.string.analytics_event_addfilter) : getString(R.string.analytics_event_unfilter);
                AnalyticsManagerVersion4.trackEvent(getContext(), event, params);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }));
    }
}
