/*
 * Shows a searchable, filterable list of points of interest, either for one map-pin category or
 * for an explicit array of POI ids passed in the arguments. On every resume the fragment asks
 * ModelCore for a data set with itself as the DataSet.DataSetLoader: load and reload build a
 * MapPinDataSet from the app database, and onReady fills the list, shows the sub-type filter bar,
 * toggles the empty layout and wires the search box. A sub-type chosen in FilterDialogFragment
 * returns through onActivityResult and narrows the shared pois list, which search text then
 * matches against. A rotating sponsor banner is a list header only while sponsors exist, no
 * sub-type is selected and no search text is typed, and its timer follows visibility, pause and
 * the filter dialog.
 */
package com.bridania.master.retail.poi;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.FilterDialogFragment;
import com.bridania.master.lineup.sponsor.RotatingSponsorView;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.FilterableType;
import com.bridania.master.model.MapPinTypes;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.model.SubTypes;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.MapPinNameSeparatorFactory;
import com.bridania.master.retail.POIFavoritesFragment;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.view.CategoryFilterView;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class POIFragment extends BaseListFragment implements DataSet.DataSetLoader {

    /**
     * Request key passed to ModelCore.requestDataSet in onResume.
     */
    public static String TAG = "POIFragment";
    /**
     * When this argument is absent, pinCategoryId becomes -784, which switches loading to the id
     * array stored under "poi_list_id".
     */
    public static final String PIN_CATEGORY_ID_TAG = "PIN_CATEGORY_ID";
    /**
     * When true, the filter bar stays hidden even if the loaded POIs have sub-types.
     */
    public static final String HIDE_FILTER_BAR = "HIDE_FILTER_BAR";

    private LinearLayout emptyLayout;
    private Toolbar searchToolbar;

    private int pinCategoryId;
    private CategoryFilterView categoryFilterView;
    private ProgressBar progressBar;

    private SearchView searchView;
    private POIAdapter adapter;
    private MapPinDataSet dataSet;
    /**
     * Kept on the fragment rather than the view, so a view recreated after data arrived does not
     * show the progress bar again.
     */
    private boolean dataLoaded = false;
    /**
     * Read only when pinCategoryId is -784; load iterates it in that case.
     */
    private long[] poiIds;
    /**
     * -1 means no sub-type filter; this value also decides whether the sponsor header is shown.
     */
    private long selectedSubTypeId = -1;
    /**
     * Working list that search matches against: the full data, or only the POIs of the selected
     * sub-type after filterPoisBySubType.
     */
    private List<POI> pois = new ArrayList<>();
    private boolean hideFilterBar = false;
    /**
     * Mirrors the last setUserVisibleHint value so onReady starts the sponsor timer only for a
     * visible page.
     */
    private boolean userVisible = false;

    private RotatingSponsorView sponsorView;
    /**
     * Inflated only if sponsors exist when the view is created, and null otherwise.
     */
    private View sponsorBanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BundleChecker supplies -784 when the key is missing; the next line calls getBoolean on
        // the arguments, so they must be non-null.
        pinCategoryId = BundleChecker.getExtra(PIN_CATEGORY_ID_TAG, -784, getArguments());
        hideFilterBar = getArguments().getBoolean(HIDE_FILTER_BAR, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.poi_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (pinCategoryId == -784) {
            poiIds = BundleChecker.getExtra("poi_list_id", (long[]) null, getArguments());
        }

        // find views
        emptyLayout = view.findViewById(R.id.empty_layout);
        searchToolbar = view.findViewById(R.id.search_toolbar);
        searchView = view.findViewById(R.id.search_view);
        progressBar = view.findViewById(R.id.lineup_bar);
        categoryFilterView = view.findViewById(R.id.filter_layout);
        // Hidden until onReady finds sub-types to filter by.
        categoryFilterView.setVisibility(View.GONE);

        if(!dataLoaded) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // From API 21 the list scrolls nested inside the coordinator layout; older devices instead
        // get a bottom margin equal to the search view height so it does not cover the last rows.
        if(Build.VERSION.SDK_INT >= 21) {
            getListView().setNestedScrollingEnabled(true);
        } else {
            //get search container height, and set at bottom margin of list view on a global layout listener
            searchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver observer = view.getViewTreeObserver();

                    int height = searchView.getHeight();
                    // A height of 0 means the search view is not laid out yet, so the listener
                    // stays registered until a real height appears and then removes itself so the
                    // margin is set once.
                    if(height != 0) {
                        observer.removeOnGlobalLayoutListener(this);
                        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) getListView().getLayoutParams();
                        layoutParams.bottomMargin = searchView.getHeight();
                        getListView().setLayoutParams(layoutParams);
                    }
                }
            });
        }

        if (SponsorsCache.hasSponsors()) {
            // Inflated without a parent because it is attached later as a list header.
            sponsorBanner = LayoutInflater.from(getActivity()).inflate(R.layout.rotating_sponsor_banner, null);
            sponsorView = sponsorBanner.findViewById(R.id.sponsor_view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the list is rebuilt from the database each time the fragment
        // comes back.
        ModelCore.getCore().requestDataSet(TAG, this);

        // *******
        // TRACKING
        // *******
        String pinCategoryName = ModelQueries.getPOICategoryNameFromCategoryId(DatabaseFactory.getAppDatabase(), pinCategoryId);
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_pois), pinCategoryName);

    }

    @Override
    public void onPause() {
        super.onPause();
        if (sponsorView != null && SponsorsCache.hasSponsors()) {
            sponsorView.stopTimer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // The timer starts only when a banner exists and stops whenever the page is hidden.
        if (isVisibleToUser && sponsorBanner != null) {
            startSponsorTimer();
        } else if (!isVisibleToUser && sponsorView != null) {
            sponsorView.stopTimer();
        }
    }

    private void startSponsorTimer() {
        if (sponsorView != null && sponsorBanner != null) {
            sponsorView.startTimer();
        }
    }

    private void addSponsorHeader() {
        // Skips when there is no view or a header is already attached, so the banner is never
        // added twice.
        if (getView() == null || getListView().getHeaderViewsCount() > 0) {
            return;
        }
        if (SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isPOISponsorsEnabled()) {
            // The adapter is detached around addHeaderView and reattached, because ListView before
            // API 19 accepts header views only while no adapter is set.
            ListAdapter adapter = null;
            if (getListAdapter() != null) {
                adapter = getListAdapter();
                setListAdapter(null);
            }
            // Added as non-selectable, so taps on the banner do not reach onListItemClick.
            getListView().addHeaderView(sponsorBanner, null, false);
            if (adapter != null) {
                setListAdapter(adapter);
            }
        }
    }

    private void removeSponsorHeader() {
        if (sponsorView != null) {
            // The timer is stopped first so the banner does not keep rotating while detached.
            sponsorView.stopTimer();
        }
        getListView().removeHeaderView(sponsorBanner);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

		/* Can't load POI with unknown ID */
        if (id == -1) {
            return;
        }

        // The clicked row id is passed as "poi_id" to the detail activity class that LaunchManager
        // picks for this context.
        Intent intent = new Intent(getActivity(), LaunchManager.getPOIDetailClass(v.getContext()));
        intent.putExtra("poi_id", id);
        startActivity(intent);
    }

    /**
     * Picks the POI source: for a real category with start sort type 8 the ids keep the query's
     * order; for any other category the ids are loaded and sorted A-Z; for -784 the argument array
     * is boxed into a list and sorted A-Z. Sub-types of every loaded POI are then gathered for the
     * filter bar.
     */
    public DataSet load() {

        MapPinDataSet mapPinDataSet = new MapPinDataSet();

        // The category's sort type is looked up even on the -784 path, and later decides whether
        // name separators are shown.
        MapPinTypes mapPinType = ModelQueries.getPoiStartSortOrderFromCategoryId(DatabaseFactory.getAppDatabase(), pinCategoryId);
        long mapPinTypeId = mapPinType.getId();
        mapPinDataSet.startSortTypeId = mapPinType.getStartSortTypeId();

        if (pinCategoryId != -784) {
            if (mapPinDataSet.startSortTypeId == 8) {
                List<Long> mapPinIds = ModelQueries.getAllSortedMapPinIds(DatabaseFactory.getAppDatabase(), mapPinTypeId);
                mapPinDataSet.data = getPoisFromIds(mapPinIds);
            } else {
                mapPinDataSet.data = getPoisFromIds(getAZPoisFromCategory(pinCategoryId));
                mapPinDataSet.data = sortPoisAZ(mapPinDataSet.data);
            }

        } else {
            List<Long> tempList = new ArrayList<Long>();
            for (long i : poiIds) {
                tempList.add(i);
            }
            mapPinDataSet.data = getPoisFromIds(tempList);
            mapPinDataSet.data = sortPoisAZ(mapPinDataSet.data);
        }

        // Collecting into a HashSet keeps a sub-type shared by several POIs only once, as judged
        // by its equals and hashCode.
        Set<SubTypes> subTypeTempList = new HashSet<SubTypes>();
        for (POI poiTemp : mapPinDataSet.data) {
            subTypeTempList.addAll(poiTemp.getSubTypeList());
        }
        mapPinDataSet.subTypes.addAll(subTypeTempList);
        return mapPinDataSet;
    }

    /**
     * A POI whose model request throws is logged and skipped, so the result keeps the ids' order
     * but can be shorter than the input.
     */
    public List<POI> getPoisFromIds(List<Long> ids) {
        List<POI> mapPins = new ArrayList<>();

        for (long id : ids) {
            try {
                mapPins.add((POI) ModelCore.getCore().requestModel(Model.ModelType.POI, id, false));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mapPins;
    }

    public List<Long> getAZPoisFromCategory(int pinCategoryId) {
        return ModelQueries.getAllPOIIdsByCategory(DatabaseFactory.getAppDatabase(), pinCategoryId);
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    public List<POI> sortPoisAZ(List<POI> poi) {
        Collections.sort(poi, new Comparator<POI>() {
            @Override
            public int compare(POI lhsPoi, POI rhsPoi) {
                String poiName = lhsPoi.getName();
                String rhsPoiName = rhsPoi.getName();

                return sortAZ(poiName, rhsPoiName);
            }
        });
        return poi;
    }

    /**
     * Null names sort after all others, and a leading "the " is ignored regardless of case; for
     * example "The Grill" against "Bakery" compares "grill" with "bakery", which is positive, so
     * Bakery comes first.
     */
    public int sortAZ(String lhs, String rhs) {
        if (lhs == null && rhs == null) {
            return 0;
        } else if (lhs == null) {
            return 1;
        } else if (rhs == null) {
            return -1;
        }

        if (lhs.toLowerCase().startsWith("the ")) {
            lhs = lhs.substring(4);
        }

        if (rhs.toLowerCase().startsWith("the ")) {
            rhs = rhs.substring(4);
        }

        return lhs.toLowerCase().compareTo(rhs.toLowerCase());
    }

    /**
     * Ignores the previous set and rebuilds everything from the database through load.
     */
    public DataSet reload(DataSet dataSet) {
        return load();
    }

    public void process(DataSet dataSet, Object params) {
        // Nothing to do here.
    }

    public void onReady(DataSet dataSet) {

        // *******
        // Defensive Sanity Checking
        // *******
        // the fragment is not attached to the activity, so we can't do anything with the data
        if (getActivity() == null || getView() == null) {
            return;
        }

        // *******
        // DATA PROCESSING
        // *******

        this.dataSet = (MapPinDataSet) dataSet;
        // pois is refilled with the full data so search starts from everything; a retained
        // sub-type filter is reapplied further down.
        pois.clear();
        pois.addAll(this.dataSet.data);

        // *******
        // UI SETUP
        // *******

        if (this.dataSet.subTypes.size() > 0 && !hideFilterBar) {
            categoryFilterView.setVisibility(View.VISIBLE);
            // Built once per onReady and captured by the click listener, so the dialog always
            // receives the sub-types of the latest load.
            final ArrayList categoryFilters = categoryFilterView.createCategoryFilterList(this.dataSet.subTypes);

            categoryFilterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("CATEGORY_FILTERS", categoryFilters);
                    bundle.putLong("SELECTED_SUBTYPE_ID", selectedSubTypeId);

                    FragmentManager fm = getActivity().getSupportFragmentManager();

                    FilterDialogFragment filterDialogFragment = new FilterDialogFragment();
                    filterDialogFragment.setArguments(bundle);
                    // Request code 123 makes the dialog's result arrive in this fragment's
                    // onActivityResult.
                    filterDialogFragment.setTargetFragment(POIFragment.this, 123);

                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // The filter dialog is added as a fragment over android.R.id.content, and the
                    // sponsor timer is paused while it is open.
                    ft.add(android.R.id.content, filterDialogFragment);
                    ft.commit();

                    if (sponsorView != null) {
                        sponsorView.stopTimer();
                    }
               }
            });
        } else {
            categoryFilterView.setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.GONE);
        // Marks the first load as done, so the progress bar stays hidden after a later view
        // recreation.
        dataLoaded = true;

        if (this.dataSet.data.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            searchToolbar.setVisibility(View.GONE);

            //remove the behavior if we are showing the noResults layout
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) getListView().getLayoutParams();
            layoutParams.setBehavior(null);
        } else {
            emptyLayout.setVisibility(View.GONE);
            searchToolbar.setVisibility(View.VISIBLE);

            //reset the behavior
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) getListView().getLayoutParams();
            layoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());

            // The header follows the current filter: shown with no sub-type selected, removed
            // otherwise.
            updateSponsorHeader(selectedSubTypeId);

            // The timer starts only if the page is visible.
            if (userVisible) {
                startSponsorTimer();
            }
        }

        // Name separators are added only for lists not on sort type 8, so a list in query order is
        // shown without them.
        final List separators = new ArrayList<>();
        if (this.dataSet.startSortTypeId != 8) {
            separators.add(new MapPinNameSeparatorFactory(getActivity()));
        }

        // The POIAdapter is created once and wrapped in a SeparatorAdapter; later loads only swap
        // its data and notify.
        if (adapter == null) {
            adapter = new POIAdapter(getActivity(), this.dataSet.data, POIAdapter.POIListType.poi_list, new POIAdapter.AddToFavoritesListener() {
                @Override
                public void onFavoritesChanged() {
                    // Favorite changes in a row are broadcast as FavoriteEvent on the default
                    // EventBus.
                    EventBus.getDefault().post(new FavoriteEvent());
                }
            });
            setListAdapter(new SeparatorAdapter<>(adapter, separators));
        } else {
            adapter.setData(this.dataSet.data);
            adapter.notifyDataSetChanged();
        }

        // Reapplies a sub-type chosen before this reload, such as one kept across a favorites
        // refresh.
        if (selectedSubTypeId != -1) {
            filterPoisBySubType(selectedSubTypeId);
        }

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
            public boolean onQueryTextChange(String newText) {

                // The banner is dropped while search text is present and restored only when the
                // text is cleared and no sub-type is selected.
                if (sponsorBanner != null && getListView().getHeaderViewsCount() > 0 && !newText.isEmpty()) {
                    getListView().removeHeaderView(sponsorBanner);
                }

                if (sponsorBanner != null &&  newText.isEmpty() && selectedSubTypeId == -1) {
                    addSponsorHeader();
                }

                List<POI> newPOIS = new ArrayList<>();
                // Case-insensitive substring match against pois; for example "caf" matches "Blue
                // Cafe", and after a sub-type filter only that sub-type's POIs are searched.
                for (POI poi : pois) {
                    String name = poi.getName().toLowerCase();
                    if (name.contains(newText.toLowerCase())) {
                        newPOIS.add(poi);
                    }
                }

                adapter.setData(newPOIS);
                // Installs a new SeparatorAdapter around the same POIAdapter instead of notifying
                // the existing one.
                setListAdapter(new SeparatorAdapter<>(adapter, separators));

                // The empty layout stays hidden even when no name matches the search text.
                emptyLayout.setVisibility(View.GONE);
                return false;
            }
        });
    }

    public MapPinDataSet getDataSet() {
        return dataSet;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(POIFavoritesFragment.UpdateFavoriteEvent event) {
        ModelCore.getCore().requestDataSet(POIFragment.TAG + pinCategoryId , this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so events are handled only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Result of load handed to onReady: the POIs in display order, the category's start sort type
     * and the distinct sub-types for the filter bar.
     */
    public class MapPinDataSet implements DataSet {
        public int startSortTypeId;
        public List<POI> data = new ArrayList<>();
        public List<FilterableType> subTypes = new ArrayList<>();
    }

    private void updateSponsorHeader(long selectedSubTypeId) {
        if (selectedSubTypeId == -1) {
            addSponsorHeader();
        } else {
            removeSponsorHeader();
        }
    }

    /**
     * With -1 the full data is restored; otherwise a POI is added once for each of its sub-types
     * whose id matches. Replacing pois makes later searches work on this subset.
     */
    private void filterPoisBySubType(long selectedSubTypeId) {
        List<POI> newPOIS = new ArrayList<>();
        if (selectedSubTypeId != -1) {
            for (POI poi : dataSet.data) {
                for (SubTypes subType : poi.getSubTypeList()) {
                    if (subType.getId() == selectedSubTypeId) {
                        newPOIS.add(poi);
                    }
                }
            }
            pois = newPOIS;
        } else {
            pois = dataSet.data;
        }
        adapter.setData(pois);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The filter dialog sends back RESULT_FILTER (123); RESULT_OK from another screen only
        // restarts the sponsor rotation.
        if (resultCode == FilterDialogFragment.RESULT_FILTER) {
            categoryFilterView.onActivityResult(data);
            // The selection is read back from the filter view after it has processed the dialog's
            // result intent.
            selectedSubTypeId = categoryFilterView.getSelectedCategoryId();
            updateSponsorHeader(selectedSubTypeId);
            filterPoisBySubType(selectedSubTypeId);
            // The timer restarts only when the filter was cleared, because the header is removed
            // while a sub-type is selected.
            if(selectedSubTypeId == -1){
                startSponsorTimer();
            }
        } else if (resultCode == Activity.RESULT_OK) {
            startSponsorTimer();
        }
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    public long getSelectedSubTypeId() {
        return selectedSubTypeId;
    }

    /**
     * Only stores the id; the list picks it up at the next onReady.
     */
    public void setSelectedSubTypeId(long selectedSubTypeId) {
        this.selectedSubTypeId = selectedSubTypeId;
    }

    public void setHideFilterBar(boolean hideFilterBar) {
        this.hideFilterBar = hideFilterBar;
    }

    /**
     * Posted whenever the adapter reports that favorites changed.
     */
    public static class FavoriteEvent{}
}
