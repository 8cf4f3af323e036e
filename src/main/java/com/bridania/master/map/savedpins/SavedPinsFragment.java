/*
 * Shows the pins saved for one map as a list of toggleable category filters, under a label that
 * names one pin category. newInstance stores the map and category ids as arguments, and
 * onViewCreated reads them back. onViewCreated then looks up the category name, fetches the saved
 * pins through the activity-scoped MapViewModel, and either fills the RecyclerView or shows the
 * empty message. Each row tap flips its checkbox, pushes the new state to the view model and
 * records an analytics event named after that new state.
 */
package com.bridania.master.map.savedpins;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.bridania.master.map.filter.MapFiltersAdapter;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.model.Map;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.List;

public class SavedPinsFragment extends Fragment {
    private static final String TAG = "SavedPinsFragment";
    public static final String MAP_ID = "map_id";
    public static final String CATEGORY_ID = "category_id";
    /**
     * Taken from the activity's ViewModelProvider, so other fragments of the same activity get
     * this same instance; the row click handler also uses it.
     */
    private MapViewModel mMapViewModel;

    /**
     * Stores both ids under MAP_ID and CATEGORY_ID; onViewCreated reads them with getLong, which
     * yields 0 for a fragment created without these arguments.
     */
    public static SavedPinsFragment newInstance(long mapId, long categoryId) {
        final SavedPinsFragment fragment = new SavedPinsFragment();
        final Bundle bundle = new Bundle();

        bundle.putLong(MAP_ID, mapId);
        bundle.putLong(CATEGORY_ID, categoryId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.saved_pins_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        mMapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);

        final long mapId = getArguments().getLong(MAP_ID);
        final long categoryId = getArguments().getLong(CATEGORY_ID);

        final TextView categoryLabel = rootView.findViewById(R.id.saved_pins_label);
        final RecyclerView recyclerView = rootView.findViewById(R.id.saved_pins_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        final TextView noSavedPinsTextView = rootView.findViewById(R.id.no_saved_pins);

        // Both views start hidden and are revealed below once the saved pins are known, so neither
        // shows before the outcome is decided.
        noSavedPinsTextView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // Up navigation pops the fragment back stack rather than finishing the activity.
        toolbar.setNavigationOnClickListener(v -> getFragmentManager().popBackStack());
        toolbar.setTitle(Utils.formatTitleText(getContext(), getString(R.string.map_filters)));

        // A failed category lookup is only printed; the label keeps whatever text the layout gives
        // it, and the saved pins still load.
        try {
            final MapPinCategories mapPinCategory = (MapPinCategories) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_CATEGORY, categoryId);
            categoryLabel.setText(mapPinCategory.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final Database appDatabase = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());
        final List<MapPinCategoryFilter> savedPins = mMapViewModel.getSavedPins(appDatabase, mapId);

        if (savedPins.size() > 0) {
            noSavedPinsTextView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            final MapFiltersAdapter adapter = new MapFiltersAdapter(savedPins, (categoryFilter, checkbox) -> {
                // The handler flips the checkbox itself, and every later read of isChecked sees
                // the new state: ticking an unchecked row sends true to updateSavedPins and logs
                // the add-filter event, while unticking sends false and logs the unfilter event.
                checkbox.setChecked(!checkbox.isChecked());
                mMapViewModel.updateSavedPins(categoryFilter.getId(), checkbox.isChecked());

                // The map is looked up on each tap only for its display name; a failure here skips
                // just the analytics event, since the view model was already updated.
                try {
                    final Map map = (Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, mapId);

                    final Bundle analyticParameters = new Bundle();
                    analyticParameters.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
                    analyticParameters.putString(getString(R.string.analytics_param_key_mapname), map.getDisplayName());
                    analyticParameters.putString(getString(R.string.analytics_param_key_name), categoryFilter.getName());

                    String eventName;
                    if (checkbox.isChecked()) {
                        eventName = getString(R.string.analytics_event_addfilter);
                    } else {
                        eventName = getString(R.string.analytics_event_unfilter);
                    }

                    AnalyticsManagerVersion4.trackEvent(getContext(), eventName, analyticParameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            recyclerView.setAdapter(adapter);
        } else {
            noSavedPinsTextView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
