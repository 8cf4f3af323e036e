/*
 * Hosts the search screen: a SearchView in a toolbar, a history fragment shown while the query is
 * empty, and a tabbed ViewPager of results. Submitting a query logs analytics, stores it as a
 * history entry and hands it to SearchViewModel. The view model's LiveData results are observed at
 * the end of onCreate and turned into one tab per non-empty category. A dark overlay follows the
 * search field's focus, so clearing focus also hides it. Tapping a history entry comes back
 * through onItemSelected, which resubmits the query through the same submit path.
 */
package com.bridania.master.search;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.search.models.SearchResults;
import com.google.android.material.tabs.TabLayout;

import java.util.LinkedHashMap;
import java.util.List;

public class SearchActivity extends BaseActivity implements OnSearchItemSelectedListener {
    public static final String TAG = "SearchActivity";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SearchView searchView;
    private FrameLayout historyContainer;
    private LinearLayout noResultsView;
    private FrameLayout darkOverlay;
    private SearchDatabaseHelper searchDatabaseHelper;
    private SearchViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the closing slide-out animation show the
        // screen underneath.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.search_activity);

        searchDatabaseHelper = new SearchDatabaseHelper(this);

        // The view model is scoped to this activity and is initialized and given the database
        // helper on every onCreate. The app id used here comes from the active app preferences.
        viewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        int appId = PreferencesFactory.getActiveAppPreferences().getAppId();
        viewModel.initialize();
        viewModel.updateSearchDatabase(searchDatabaseHelper, appId);

        Toolbar toolbar = findViewById(R.id.toolbar);
        historyContainer = findViewById(R.id.history);
        searchView = findViewById(R.id.search_view);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        noResultsView = findViewById(R.id.no_results);
        darkOverlay = findViewById(R.id.dark_overlay);

        // Both start hidden. The overlay appears only once the search field gains focus or its
        // text changes.
        darkOverlay.setVisibility(View.GONE);
        noResultsView.setVisibility(View.GONE);

        TextView textView = searchView.findViewById(R.id.search_src_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        Drawable closeIcon = getResources().getDrawable(R.drawable.ic_close_black_36dp);
        DrawableCompat.setTint(closeIcon.mutate(), getResources().getColor(R.color.nav_bar_text_color));
        toolbar.setNavigationIcon(closeIcon);


        // Closing plays no enter animation for the screen beneath and slides this one out to the
        // bottom. onBackPressed uses the same transition.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
                overridePendingTransition(0, R.anim.out_to_bottom);
            }
        });
        CitizenManager.loginIfNeeded(new CitizenManager.OnCompleteListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError() {
            }
        });


        // Tapping the overlay clears focus, and the focus listener below then hides the overlay.
        darkOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.clearFocus();
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (isFocused) {
                    darkOverlay.setVisibility(View.VISIBLE);
                } else {
                    darkOverlay.setVisibility(View.GONE);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // An empty submission runs no search. updateHistory hides the no-results panel and
                // refreshes history, then showNoResults hides the tabs and pager and shows that
                // panel again.
                if (query.length() == 0) {
                    updateHistory();
                    showNoResults();
                } else {
                    Bundle params = new Bundle();
                    params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_universal_search));
                    String eventName = getString(R.string.analytics_event_query);
                    AnalyticsManagerVersion4.trackEvent(getApplicationContext(), eventName, params);

                    showResults();
                    // The history entry uses the app id from global preferences, not the active
                    // app preferences read in onCreate.
                    int appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
                    searchDatabaseHelper.addHistoryEntry(query, appId);
                    viewModel.postSearchQuery(query);
                    // The query is posted unchanged, but beginSearch gets the lower-cased text.
                    // For example, "Main Stage" is passed as "main stage".
                    viewModel.beginSearch(searchDatabaseHelper, query.toLowerCase());
                }

                // Dropping focus hides the overlay through the focus listener. Returning false
                // leaves SearchView free to run its default submit handling.
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Any text change, including clearing the field, darkens the content behind the
                // field.
                if (darkOverlay.getVisibility() != View.VISIBLE) {
                    darkOverlay.setVisibility(View.VISIBLE);
                }

                // Clearing the text swaps the tab strip for the history list. The pager itself is
                // hidden inside updateHistory.
                if (query.length() == 0) {
                    updateHistory();
                    tabLayout.setVisibility(View.GONE);
                    historyContainer.setVisibility(View.VISIBLE);
                }

                return false;
            }
        });

        // Results create at most three tabs, so a limit of 4 keeps every tab's fragment alive
        // while swiping between them.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setVisibility(View.GONE);

        // The history fragment is added under the tag "history", which updateHistory uses to find
        // it again.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.history, new SearchHistoryFragment(), "history");
        transaction.commitAllowingStateLoss();

        // Rebuilds the tabs from scratch for each new result set. The last step hides the overlay
        // whatever the outcome.
        final Observer<SearchResults> resultsObserver = new Observer<SearchResults>() {
            @Override
            public void onChanged(@Nullable SearchResults searchResults) {
                List<SearchResultItem> artists = searchResults.getArtistResults();
                List<SearchResultItem> events = searchResults.getEventResults();
                List<SearchResultItem> pois = searchResults.getPoiResults();

                if (artists.size() <= 0 && events.size() <= 0 && pois.size() <= 0) {
                    showNoResults();
                } else {
                    noResultsView.setVisibility(View.GONE);
                    // A LinkedHashMap keeps insertion order, so tabs appear as artists, events,
                    // then POIs. For example, 0 artists, 2 events and 1 POI gives two tabs:
                    // events, then POIs.
                    LinkedHashMap<String, SearchFragment> fragments = new LinkedHashMap<>();
                    // All three fragments are created, but only those added to the map reach the
                    // adapter.
                    SearchFragment artistsFragment = SearchFragment.newInstance("ARTIST");
                    SearchFragment eventsFragment = SearchFragment.newInstance("EVENT");
                    SearchFragment poisFragment = SearchFragment.newInstance("POI");

                    // Only tabs that have results are shown
                    if (artists.size() > 0) {
                        fragments.put(getString(R.string.search_artist_tab), artistsFragment);
                    }
                    if (events.size() > 0) {
                        fragments.put(getString(R.string.search_event_tab), eventsFragment);
                    }
                    if (pois.size() > 0) {
                        fragments.put(getString(R.string.search_poi_tab), poisFragment);
                    }

                    // A new adapter replaces the old one on each result, and setupWithViewPager
                    // rebuilds the tab strip from it.
                    SearchTabAdapter adapter = new SearchTabAdapter(getSupportFragmentManager());
                    adapter.setFragmentMap(fragments);

                    viewPager.setAdapter(adapter);
                    tabLayout.setupWithViewPager(viewPager);

                    // Lists are pushed to the view model after the adapter is set, and only for
                    // categories that got a tab.
                    if (artists.size() > 0) {
                        viewModel.updateArtistsFragment(artists);
                    }
                    if (events.size() > 0) {
                        viewModel.updateEventsFragment(events);
                    }
                    if (pois.size() > 0) {
                        viewModel.updatePoisFragment(pois);
                    }
                }

                darkOverlay.setVisibility(View.GONE);
            }
        };

        viewModel.getUpdatedSearchResults().observe(this, resultsObserver);
    }

    /**
     * Depends on the fragment added under the tag "history" in onCreate. It hides the pager and
     * the no-results panel but leaves the history container's visibility to the caller.
     */
    public void updateHistory() {
        viewPager.setVisibility(View.GONE);
        noResultsView.setVisibility(View.GONE);

        SearchHistoryFragment fragment = (SearchHistoryFragment) getSupportFragmentManager()
                .findFragmentByTag("history");
        fragment.updateHistory();
    }

    /**
     * Leaves noResultsView as it is. The results observer hides it once non-empty results arrive.
     */
    private void showResults() {
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        historyContainer.setVisibility(View.GONE);
    }

    /**
     * Does not touch the history container, so it stays as the last caller set it.
     */
    private void showNoResults() {
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);

        noResultsView.setVisibility(View.VISIBLE);
    }

    /**
     * Called with a query chosen from history. setQuery with submit set to true routes it through
     * onQueryTextSubmit, which stores it again and starts the search.
     */
    @Override
    public void onItemSelected(String query) {
        showResults();

        searchView.onActionViewExpanded();
        searchView.setQuery(query, true);
    }

    @Override
    public void onBackPressed() {
        // Same exit transition as the toolbar close button.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.out_to_bottom);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so returning from a detail screen counts as another view.
        AnalyticsManagerVersion4.trackScreenView(this, SearchActivity.class);
    }
}
