/*
 * Lets the user search a map's pin categories, showing one tab of results per category in a
 * ViewPager. onViewCreated wires up the SearchView and a dark overlay that covers the content
 * while the query field has focus. It then asks the activity-scoped MapSearchViewModel to
 * initialize off the main thread with the map id and pin list, and when that completes,
 * loadAllCategories builds a tab for every category. Submitting a non-empty query replaces the
 * tabs with those whose names come from MapSearchDatabaseHelper's cursor, while an empty query or
 * cleared text restores the full set. Background work is gathered in one CompositeDisposable,
 * which onDestroyView disposes before closing the helper.
 */
package com.bridania.master.map.search;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapSearchFragment extends Fragment {
    public static final String TAG = "MapSearchFragment";
    public static final String MAP_ID = "map_id";
    public static final String MAP_PINS = "map_pins";
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * Shown while the search field has focus or its text changes; tapping it clears focus, which
     * hides it again through the focus listener.
     */
    private FrameLayout mDarkOverlay;
    private SearchView mSearchView;
    private LinearLayout mNoResultsLayout;
    private MapSearchDatabaseHelper mMapSearchDatabaseHelper;
    private MapSearchViewModel mMapSearchViewModel;
    /**
     * Created anew in each onViewCreated, because a disposed composite immediately disposes
     * anything later added to it.
     */
    private CompositeDisposable mCompositeDisposable;

    /**
     * mapPins is passed unchanged to the view model's initialize call; the map id is read back
     * with getLong, which yields 0 if absent.
     */
    public static MapSearchFragment newInstance(long mapId, ArrayList<String> mapPins) {
        MapSearchFragment fragment = new MapSearchFragment();
        Bundle bundle = new Bundle();

        bundle.putLong(MAP_ID, mapId);
        bundle.putStringArrayList(MAP_PINS, mapPins);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_activity, container, false);

        setHasOptionsMenu(true);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        mSearchView = rootView.findViewById(R.id.search_view);
        mTabLayout = rootView.findViewById(R.id.tab_layout);
        mViewPager = rootView.findViewById(R.id.view_pager);
        mNoResultsLayout = rootView.findViewById(R.id.no_results);
        mDarkOverlay = rootView.findViewById(R.id.dark_overlay);

        mDarkOverlay.setVisibility(View.GONE);
        mNoResultsLayout.setVisibility(View.GONE);

        // search_src_text is the text field inside SearchView; sizing it in sp lets it follow the
        // user's font scale.
        TextView searchTextView = mSearchView.findViewById(R.id.search_src_text);
        searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        toolbar.setTitle(Utils.formatTitleText(getContext(), getString(R.string.filter)));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            // The close icon replaces the default up arrow only when an action bar exists; mutate
            // gives this drawable its own state, so the tint does not alter other uses of the same
            // resource.
            Drawable closeIcon = getResources().getDrawable(R.drawable.ic_close_black_36dp);
            //noinspection RestrictedApi
            DrawableCompat.setTint(closeIcon.mutate(), getResources().getColor(R.color.nav_bar_text_color));

            toolbar.setNavigationIcon(closeIcon);
        }

        toolbar.setNavigationOnClickListener(v -> getFragmentManager().popBackStack());

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        long mapId = getArguments().getLong(MAP_ID);
        ArrayList<String> mapPins = getArguments().getStringArrayList(MAP_PINS);

        mCompositeDisposable = new CompositeDisposable();
        mMapSearchDatabaseHelper = new MapSearchDatabaseHelper(getContext());
        mMapSearchViewModel = ViewModelProviders.of(getActivity()).get(MapSearchViewModel.class);

        mDarkOverlay.setOnClickListener(v -> mSearchView.clearFocus());

        mSearchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mDarkOverlay.setVisibility(View.VISIBLE);
            } else {
                mDarkOverlay.setVisibility(View.GONE);
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty submit shows every category, just as clearing the text does; any other
                // query is matched through the database helper.
                if (query.length() == 0) {
                    loadAllCategories();
                } else {
                    search(query);
                }

                mSearchView.clearFocus();

                // Returning false leaves SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never runs a search; it only keeps the overlay up and, once the
                // field is empty, reloads all categories.
                if (mDarkOverlay.getVisibility() != View.VISIBLE) {
                    mDarkOverlay.setVisibility(View.VISIBLE);
                }

                if (newText.length() == 0) {
                    loadAllCategories();
                    return false;
                }

                return false;
            }
        });

        // Keeps up to four pages on each side of the current one alive instead of recreating their
        // fragments while swiping.
        mViewPager.setOffscreenPageLimit(4);

        Database appDatabase = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());

        // Initialization runs on a new thread and its completion is observed on the main thread,
        // where loadAllCategories starts its own background load, so the first tabs appear only
        // after initialize finishes.
        Disposable disposable = mMapSearchViewModel.initialize(mMapSearchDatabaseHelper, appDatabase, mapId, mapPins)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::loadAllCategories);

        mCompositeDisposable.add(disposable);
    }

    private void showNoResults() {
        mViewPager.setVisibility(View.GONE);
        mTabLayout.setVisibility(View.GONE);
        mNoResultsLayout.setVisibility(View.VISIBLE);
    }

    private void hideNoResults() {
        mViewPager.setVisibility(View.VISIBLE);
        mTabLayout.setVisibility(View.VISIBLE);
        mNoResultsLayout.setVisibility(View.GONE);
    }

    /**
     * Reads the categories and builds one result fragment per category off the main thread, where
     * a null query means no filter text; only the adapter swap happens on the main thread.
     */
    private void loadAllCategories() {
        Disposable disposable = Single.fromCallable(() -> {
            List<MapPinCategories> mapPinCategories = mMapSearchViewModel.getAllCategories();
            // LinkedHashMap keeps the tabs in the order getAllCategories returns them; two
            // categories with the same name share one tab, with the later fragment replacing the
            // earlier one at the earlier one's position.
            Map<String, MapSearchResultsFragment> fragmentMap = new LinkedHashMap<>();

            for (MapPinCategories mapPinCategory : mapPinCategories) {
                MapSearchResultsFragment fragment = MapSearchResultsFragment.newInstance(mapPinCategory.getId(), null);
                fragmentMap.put(mapPinCategory.getName(), fragment);
            }

            return fragmentMap;
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fragmentMap -> {
                    if (fragmentMap.isEmpty()) {
                        showNoResults();
                    } else {
                        hideNoResults();

                        // The adapter uses this fragment's child manager, so result pages are
                        // nested in this fragment and go with it.
                        MapSearchTabAdapter adapter = new MapSearchTabAdapter(getChildFragmentManager());
                        adapter.setFragmentMap(fragmentMap);

                        mViewPager.setAdapter(adapter);
                        mTabLayout.setupWithViewPager(mViewPager);
                    }
                });

        // Every load is added to the same composite, so all in-flight work is disposed together in
        // onDestroyView.
        mCompositeDisposable.add(disposable);
    }

    /**
     * Runs on the calling thread and replaces the current tabs with one per cursor row, reading
     * the category id from column 0 and the tab title from column 1. For example, rows (5, "A")
     * and (9, "B") give tabs A and B, each fragment receiving its own id and the query.
     */
    private void search(String query) {
        Cursor result = mMapSearchDatabaseHelper.getCategoriesForQuery(query);

        if (result != null) {
            Map<String, MapSearchResultsFragment> resultFragmentMap = new LinkedHashMap<>();

            try {
                if (result.moveToFirst()) {
                    do {
                        long categoryID = result.getLong(0);

                        MapSearchResultsFragment fragment = MapSearchResultsFragment.newInstance(categoryID, query);
                        resultFragmentMap.put(result.getString(1), fragment);
                    } while (result.moveToNext());
                }
            } finally {
                // Closed in finally, so the cursor is released even if reading a row throws; a
                // null cursor and a cursor with no rows both lead to the no-results view.
                result.close();
            }

            if (!resultFragmentMap.isEmpty()) {
                hideNoResults();
                MapSearchTabAdapter adapter = new MapSearchTabAdapter(getChildFragmentManager());
                adapter.setFragmentMap(resultFragmentMap);
                mViewPager.setAdapter(adapter);
                mTabLayout.setupWithViewPager(mViewPager);
            } else {
                showNoResults();
            }
        } else {
            showNoResults();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Show no options menu items on this fragment.
        menu.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_map_search));
    }

    @Override
    public void onDestroyView() {
        // Disposing first stops pending results from being delivered to views that are being torn
        // down; only then is the helper passed to initialize closed.
        mCompositeDisposable.dispose();
        mMapSearchDatabaseHelper.close();

        super.onDestroyView();
    }
}
