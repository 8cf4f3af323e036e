/*
 * Shows the tour lineup as a two-column grid of performers, with a search box, a category filter
 * and an optional full-width rotating sponsor header. TourLineupViewModel is created and
 * initialized in onActivityCreated. It loads the lineup and the event-type filters through
 * callbacks and holds the artist data that search and filtering read. The lineup callback builds
 * the TourPerformerAdapter, the grid layout and the spacing decoration. Search text changes, and
 * results from FilterDialogFragment under request code 123, then replace the adapter's data and
 * decide whether the sponsor header is shown. The sponsor timer is started and stopped from
 * resume, pause, visibility hints and the filter flow.
 */
package com.bridania.master.lineup.lineup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.lineup.CategoryFilter;
import com.bridania.master.lineup.FilterDialogFragment;
import com.bridania.master.lineup.artist.TourPerformerAdapter;
import com.bridania.master.lineup.sponsor.RotatingSponsorView;
import com.bridania.master.model.Artist;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.util.Utils;
import com.bridania.master.view.CategoryFilterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TourLineupFragment extends BaseFragment {

    private final static String TAG = TourLineupFragment.class.getSimpleName();

    private LinearLayout emptyLayout;
    private ProgressBar progressBar;
    private SearchView searchView;
    private RecyclerView recyclerView;
    /**
     * Stays null until the lineup arrives with at least one artist, or until a search or filter
     * result creates an adapter first.
     */
    TourPerformerAdapter performerAdapter;
    CategoryFilterView categoryFilterView;
    private TourLineupViewModel viewModel;
    /**
     * Kept across view recreation, so the progress bar is not shown again once the lineup has
     * loaded.
     */
    private boolean lineupReceived = false;

    public static TourLineupFragment newInstance() {
        return newInstance(false, null);
    }

    /**
     * eventTypeIds may be null, as the no-argument factory passes. onActivityCreated reads the ids
     * back under "event_type_filter_ids".
     */
    public static TourLineupFragment newInstance(boolean hideFilterSpinner, long[] eventTypeIds) {
        Bundle args = new Bundle();
        args.putBoolean("hide_filter_spinner", hideFilterSpinner);
        args.putLongArray("event_type_filter_ids", eventTypeIds);

        TourLineupFragment fragment = new TourLineupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The timer restarts only when no category is selected, because the header is not
        // shown while filtering. viewModel must already exist; it is set in onActivityCreated.
        if (performerAdapter != null && performerAdapter.getSponsorRotatingSponsorView() != null && viewModel.hasSponsors() && categoryFilterView.getSelectedCategoryId() == FilterDialogFragment.ALL) {
            performerAdapter.getSponsorRotatingSponsorView().startTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is stopped whenever sponsors exist, whatever category is selected, so a timer
        // started by any path is halted on pause.
        if (performerAdapter != null && performerAdapter.getSponsorRotatingSponsorView() != null && viewModel.hasSponsors()) {
            performerAdapter.getSponsorRotatingSponsorView().stopTimer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lineup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyLayout = view.findViewById(R.id.empty_layout);
        progressBar = view.findViewById(R.id.lineup_bar);
        searchView = view.findViewById(R.id.search_view);
        recyclerView = view.findViewById(R.id.participants_recycler);
        categoryFilterView = view.findViewById(R.id.filter_layout);
        // Stays hidden until the filter callback reports at least one event type.
        categoryFilterView.setVisibility(View.GONE);

        if (!lineupReceived) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Tapping anywhere on the search view expands it for input.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // The view model's search result replaces the adapter data. The header shows only
                // when sponsors exist, the query is empty and the ALL category is selected: typing
                // "a" hides it, and clearing the text brings it back. Returning false leaves
                // SearchView's default handling in place.
                ArrayList<Artist> filteredArtistList = viewModel.getSearchedLineup(query);

                if (performerAdapter == null) {
                    performerAdapter = new TourPerformerAdapter(getActivity(), filteredArtistList, false);
                } else {
                    performerAdapter.setData(filteredArtistList);
                }

                boolean showSponsorHeader = viewModel.hasSponsors() && query.isEmpty() && categoryFilterView.getSelectedCategoryId() == FilterDialogFragment.ALL;
                updateSponsorHeader(showSponsorHeader);
                // The empty layout is hidden on every text change, even when the search matches
                // nothing.
                emptyLayout.setVisibility(View.GONE);

                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewModelProviders scopes the view model to this fragment. It must be initialized before
        // the filter manager is created and before the loads start.
        viewModel = ViewModelProviders.of(this).get(TourLineupViewModel.class);

        viewModel.initialize();

        // Filtering Setup
        Bundle args = getArguments();
        // getArguments() must be non-null, as both factories set them. "event_filter_type" is
        // never put by either factory, so filterMode is null unless the caller adds it.
        long[] eventTypeFilterIds = args.getLongArray("event_type_filter_ids");
        String filterMode = args.getString("event_filter_type");
        viewModel.createEventTypeFilteringManager(eventTypeFilterIds, filterMode);

        // Lineup Setup
        viewModel.getLineup(new TourLineupViewModel.OnLineupReceivedListener() {
            @Override
            public void onReady(final TourLineupFragment.ArtistDataSet artistDataSet) {
                // Results can arrive after the fragment has left its activity; returning early
                // avoids touching views at that point.
                if (TourLineupFragment.this.getActivity() == null) {
                    return;
                }

                // Turn off activity indicator
                progressBar.setVisibility(View.GONE);

                lineupReceived = true;

                // Show the ArtistList or EmptyView
                if (artistDataSet.artistList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    searchView.setVisibility(View.VISIBLE);
                }


                boolean hasSponsors = viewModel.hasSponsors();

                if (artistDataSet.artistList.size() > 0) {
                    TourPerformerAdapter.OnClickPerformerListener listener = new TourPerformerAdapter.OnClickPerformerListener() {
                        @Override
                        public void onClickPerformer(Artist artist) {
                            Intent intent = TourPerformerActivity.newIntent(getContext(), artist);
                            startActivity(intent);
                        }
                    };

                    performerAdapter = new TourPerformerAdapter(getContext(), artistDataSet.artistList, hasSponsors);
                    performerAdapter.setOnClickPerformerListener(listener);
                    recyclerView.setHasFixedSize(true);
                    // The decoration is inserted at index 0 because updateSponsorHeader later
                    // replaces whatever sits at that index. It uses 8 dp spacing and is told
                    // whether a header row exists.
                    recyclerView.addItemDecoration(new TourPerformerAdapter.GridSpacingItemDecoration(Utils.getPixelsForDp(getResources(), 8), hasSponsors), 0);

                    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
                    // The header spans both columns and each performer takes one. With a header,
                    // position 0 fills a row and positions 1 and 2 share the next.
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (performerAdapter != null) {
                                if (performerAdapter.isHeader(position)) return 2;
                            }

                            return 1;
                        }
                    });

                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(performerAdapter);
                }
            }
        });

        viewModel.getLineupFilters(new TourLineupViewModel.OnFiltersReceivedListener() {
            @Override
            public void onReady(EventTypeDataSetLoader.EventTypeDataSet eventTypeDataSet) {

                // Same early return as the lineup callback: the views are not touched once the
                // fragment has lost its activity.
                if (TourLineupFragment.this.getActivity() == null) return;

                if (eventTypeDataSet.eventTypes.size() > 0) {
                    categoryFilterView.setVisibility(View.VISIBLE);
                    // The list is built once and captured, so each tap hands the same filters to
                    // the dialog.
                    final ArrayList<CategoryFilter> list = categoryFilterView.createCategoryFilterList(eventTypeDataSet.eventTypes);

                    categoryFilterView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("CATEGORY_FILTERS", list);
                            // The current selection is passed in so the dialog can show it.
                            // Request code 123 routes the dialog's result back to
                            // onActivityResult. The dialog is added as a fragment over
                            // android.R.id.content.
                            bundle.putLong("SELECTED_SUBTYPE_ID", categoryFilterView.getSelectedCategoryId());

                            FragmentManager fragmentManager = TourLineupFragment.this.getActivity().getSupportFragmentManager();
                            FilterDialogFragment filterDialogFragment = new FilterDialogFragment();
                            filterDialogFragment.setArguments(bundle);
                            filterDialogFragment.setTargetFragment(TourLineupFragment.this, 123);
                            FragmentTransaction ft = fragmentManager.beginTransaction();

                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            ft.add(android.R.id.content, filterDialogFragment);
                            ft.commit();

                            // The timer is stopped while the dialog covers the lineup;
                            // onActivityResult restarts it if the header is still shown.
                            if (performerAdapter != null && performerAdapter.getSponsorRotatingSponsorView() != null) {
                                performerAdapter.getSponsorRotatingSponsorView().stopTimer();
                            }
                        }
                    });
                } else {
                    categoryFilterView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        RotatingSponsorView sponsorRotatingSponsorView = null;
        if (performerAdapter != null) {
            sponsorRotatingSponsorView = performerAdapter.getSponsorRotatingSponsorView();
        }
        if (!isVisibleToUser && sponsorRotatingSponsorView != null) {
            sponsorRotatingSponsorView.stopTimer();
        } else if (isVisibleToUser && sponsorRotatingSponsorView != null) {
            sponsorRotatingSponsorView.startTimer();
        }
    }

    /**
     * Requires a non-null performerAdapter. The decoration is swapped only when one exists, which
     * is after lineup setup. Its header flag then matches the adapter, and notifyDataSetChanged
     * re-lays out every item.
     */
    private void updateSponsorHeader(boolean showSponsorHeader) {
        performerAdapter.enableSponsorHeader(showSponsorHeader);

        if (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecoration(recyclerView.getItemDecorationAt(0));
            recyclerView.addItemDecoration(new TourPerformerAdapter.GridSpacingItemDecoration(Utils.getPixelsForDp(getResources(), 8), showSponsorHeader), 0);
            performerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 123 is handled, and resultCode is not checked. The intent data is
        // passed to the filter view, which updates its selection before it is read back.
        switch (requestCode) {
            case 123:
                categoryFilterView.onActivityResult(data);

                final long selectedCategoryId = categoryFilterView.getSelectedCategoryId();

                List<Artist> filteredArtistList = new ArrayList<>();
                // Keeps artists whose eventTypeIdsMap entry contains the selected id. With id 7,
                // an artist mapped to [3, 7] is kept and one mapped to [3] is dropped. Every
                // artist in the list needs a map entry, or the lookup yields null.
                if (selectedCategoryId != FilterDialogFragment.ALL) {
                    for (Artist artist : viewModel.getArtistDataSet().artistList) {
                        long artistId = artist.getId();
                        if (viewModel.getArtistDataSet().eventTypeIdsMap.get(artistId).contains(categoryFilterView.getSelectedCategoryId())) {
                            filteredArtistList.add(artist);
                        }
                    }
                } else {
                    // For ALL, the data set's own list is used, not a copy.
                    filteredArtistList = viewModel.getArtistDataSet().artistList;
                }

                viewModel.setFilteredArtistList(filteredArtistList);

                if (performerAdapter == null) {
                    performerAdapter = new TourPerformerAdapter(getActivity(), filteredArtistList, false);
                } else {
                    performerAdapter.setData(filteredArtistList);
                }

                // The header is shown only for ALL with sponsors; the timer restarts under the
                // same condition.
                boolean showSponsorHeader = viewModel.hasSponsors() && categoryFilterView.getSelectedCategoryId() == FilterDialogFragment.ALL;
                updateSponsorHeader(showSponsorHeader);

                if (performerAdapter.getSponsorRotatingSponsorView() != null && showSponsorHeader) {
                    performerAdapter.getSponsorRotatingSponsorView().startTimer();
                }
        }
    }

    /**
     * Holds the loaded lineup. artistList is a final reference to a mutable list, and
     * eventTypeIdsMap maps each artist id to the event-type ids that category filtering checks.
     */
    public static class ArtistDataSet implements DataSet {
        // Models
        public final List<Artist> artistList;
        public Map<Long, List<Long>> eventTypeIdsMap;

        public ArtistDataSet() {
            artistList = new ArrayList<>();
            eventTypeIdsMap = new HashMap<>();
        }
    }
}
