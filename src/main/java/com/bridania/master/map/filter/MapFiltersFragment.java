/*
 * Builds a map's filter screen: a list of pin categories that can be switched on or off or opened
 * into a sub-screen and, when the map allows location sharing, a location-share toggle and a
 * Facebook friends list. onViewCreated reads the map id from the arguments, loads the map model
 * and its categories through the activity-scoped MapViewModel, and sets visibilities from three
 * things: the map's sharing flag, whether a Facebook access token exists, and the current sharing
 * state. A category click either pushes SavedPinsFragment or MapTypesFragment over the activity
 * content, or flips the checkbox and saves it with updateCategory. Friends come either from the
 * view model's cached friends map or from an asynchronous load whose subscription lives in a
 * CompositeDisposable that is disposed in onDestroy.
 */
package com.bridania.master.map.filter;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.map.MapViewModel;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.map.models.Pin;
import com.bridania.master.map.savedpins.SavedPinsFragment;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestToggle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapFiltersFragment extends Fragment {

    public static final int MAP_FILTERS_RESULT = 284;

    private static final String TAG = MapFiltersFragment.class.getSimpleName();

    /**
     * Argument key under which newInstance stores the map id that onViewCreated reads back.
     */
    public static final String MAP_ID = "map_id";

    /**
     * Kept as a field because displayFacebookFriends and the asynchronous result in
     * loadFacebookFriends replace its adapter after onViewCreated has returned.
     */
    private RecyclerView mFriendsRecyclerView;
    private FacebookFragment mFacebookFragment;

    /**
     * Loaded in onViewCreated; its location-sharing flag drives the visibilities, and the category
     * click handler reads its saved-pin category id and display name.
     */
    private com.bridania.master.model.Map mMap;
    private MapViewModel mMapViewModel;

    /**
     * Holds the friends-loading subscription; it is created in onViewCreated, so
     * loadFacebookFriends can only be called after that.
     */
    private CompositeDisposable mCompositeDisposable;

    /**
     * The map id travels in the arguments bundle, which the framework restores when it recreates
     * the fragment.
     */
    public static MapFiltersFragment newInstance(final long mapId) {
        final MapFiltersFragment fragment = new MapFiltersFragment();
        final Bundle bundle = new Bundle();
        bundle.putLong(MAP_ID, mapId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_filters_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Needed for onCreateOptionsMenu to be called, which is where the menu is cleared.
        setHasOptionsMenu(true);

        mCompositeDisposable = new CompositeDisposable();
        mFacebookFragment = FacebookFragment.getInstance(getFragmentManager());
        // Scoped to the activity, so MapTypesFragment, which asks the same provider, works on the
        // same view model instance.
        mMapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);

        // Bundle.getLong yields 0 when the key is absent.
        final long mapId = getArguments().getLong(MAP_ID);

        final RecyclerView poiRecyclerView = v.findViewById(R.id.points_of_interest_recylerview);
        poiRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        final LinearLayout friendsLayout = v.findViewById(R.id.friends);
        final LinearLayout friendsListLayout = v.findViewById(R.id.friends_list);
        mFriendsRecyclerView = v.findViewById(R.id.friends_recylerview);

        final RelativeLayout facebookLoginLayout = v.findViewById(R.id.facebook_login_btn);
        final RelativeLayout locationSharingRL = v.findViewById(R.id.map_filter_location_share);
        final FestToggle toggle = v.findViewById(R.id.map_filter_location_toggle);
        mFriendsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        final Toolbar toolbar = v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Read back after setSupportActionBar so the action bar wraps this toolbar; the null check
        // covers a host that offers no action bar.
        final ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }

        // Up navigation pops this fragment off the back stack instead of leaving the activity.
        toolbar.setNavigationOnClickListener(view -> getFragmentManager().popBackStack());

        toolbar.setTitle(Utils.formatTitleText(getContext(), getString(R.string.map_filters)));

        try {
            // Looks the map up by id in ModelCore; any exception is caught and printed.
            mMap = (com.bridania.master.model.Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, mapId);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Database of the currently active app, picked by the active preferences' app id and
        // passed to every view-model query and update below.
        final Database database = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());

        // setting proper visibilities
        if (mMap.isLocationSharingEnabled()) {
            friendsLayout.setVisibility(View.VISIBLE);
            locationSharingRL.setVisibility(View.VISIBLE);
            toggle.setChecked(LocationShareManager.isSharingLocation());

            // A token means the user is logged in to Facebook. The login button is hidden, and the
            // friends list stays visible only while location is being shared.
            if (FacebookUtil.getAccessToken() != null) {
                friendsListLayout.setVisibility(View.VISIBLE);
                facebookLoginLayout.setVisibility(View.GONE);

                if (LocationShareManager.isSharingLocation()) {
                    friendsLayout.setVisibility(View.VISIBLE); //Friends header
                    friendsListLayout.setVisibility(View.VISIBLE); //Friends list
                    // Builds the list from the friends the view model already holds rather than
                    // fetching them again.
                    displayFacebookFriends();
                } else {
                    friendsLayout.setVisibility(View.VISIBLE); //Friends header
                    friendsListLayout.setVisibility(View.GONE); //Friends list
                }

            } else {
                // Without a token, the login button replaces both the friends list and the sharing
                // toggle; the login callback's onFinished shows the toggle again.
                friendsListLayout.setVisibility(View.GONE);
                facebookLoginLayout.setVisibility(View.VISIBLE);
                locationSharingRL.setVisibility(View.GONE);
            }

        } else {
            // hide both friends and location share toggle
            friendsLayout.setVisibility(View.GONE);
            friendsListLayout.setVisibility(View.GONE);
            locationSharingRL.setVisibility(View.GONE);
        }

        /*
        checking for location toggle switch
         */
        toggle.setOnClickListener(view -> {
            // The widget is flipped and then sharing is toggled; the next line overwrites the
            // widget with the state LocationShareManager reports.
            toggle.toggle();
            LocationShareManager.toggleLocationSharing();

            // syncing the toggle with the actual sharing state
            toggle.setChecked(LocationShareManager.isSharingLocation());

            Bundle params;
            // Branches on the state read back from LocationShareManager, so the on/off analytics
            // event and the friends list follow the real sharing state, not only the tap.
            if (toggle.isChecked()) {
                params = new Bundle();
                params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
                params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_share_location_with_friends));
                AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_on), params);

                // loading up friends
                loadFacebookFriends();
                friendsListLayout.setVisibility(View.VISIBLE);
            } else {
                params = new Bundle();
                params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
                params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_share_location_with_friends));
                AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_off), params);

                // Turning sharing off also takes friend pins off the map through the view model.
                mMapViewModel.removeFriendsFromMap();
                friendsListLayout.setVisibility(View.GONE);
            }
        });

        /*
        login button
         */
        facebookLoginLayout.setOnClickListener(view -> mFacebookFragment.loginWithCallback(new FacebookFragment.FacebookCallbackListener() {
            // After a successful login, friends are fetched and the sharing toggle is shown,
            // synced to the current sharing state. Cancel and error leave the login button in
            // place.
            @Override
            public void onFinished() {
                // loading up the friends
                loadFacebookFriends();
                facebookLoginLayout.setVisibility(View.GONE);
                locationSharingRL.setVisibility(View.VISIBLE);
                toggle.setChecked(LocationShareManager.isSharingLocation());
            }

            @Override
            public void onCanceled() {
            }

            @Override
            public void onError() {
            }
        }));

        // adding filters
        final List<MapPinCategoryFilter> filters = mMapViewModel.getMapPinCategories(database, mapId);

        // a category only opens a type list when it has more than one type
        for (MapPinCategoryFilter filter : filters) {
            // Example: a category with 3 types gives a count of 3 > 1, so hasTypes is true and a
            // tap opens MapTypesFragment; with 1 type, a tap toggles the category directly.
            filter.setHasTypes(mMapViewModel.getMapPinTypeCount(database, mapId, filter.getId()) > 1);
        }

        poiRecyclerView.setAdapter(new MapFiltersAdapter(filters, (filter, checkbox) -> {
            // The saved-pin category is checked first, so it opens SavedPinsFragment even when it
            // also has several types.
            if (filter.getId() == mMap.getSavedPinCategoryId()) {
                final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                final SavedPinsFragment newFragment = SavedPinsFragment.newInstance(mapId, filter.getId());
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The same enter and exit animations are used for both the push and the pop.
                transaction.setCustomAnimations(R.anim.filter_in_right, R.anim.filter_out_right, R.anim.filter_in_right, R.anim.filter_out_right);
                // Added on top of the activity's root content view rather than replacing this
                // screen. With addToBackStack, back or up removes it and this screen reappears
                // unchanged.
                transaction.add(android.R.id.content, newFragment);
                transaction.addToBackStack(null);
                transaction.commit();

            } else if (filter.hasTypes()) {
                final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                final MapTypesFragment newFragment = MapTypesFragment.newInstance(mapId, filter.getId());
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.filter_in_right, R.anim.filter_out_right, R.anim.filter_in_right, R.anim.filter_out_right);
                transaction.add(android.R.id.content, newFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                // The checkbox is flipped by hand, and its new state is what updateCategory saves
                // and what picks the event. Example: unchecked becomes checked, so updateCategory
                // gets true and the addfilter event is sent.
                checkbox.setChecked(!checkbox.isChecked());

                mMapViewModel.updateCategory(database, filter.getId(), mapId, checkbox.isChecked());

                Bundle params = new Bundle();
                params.putString(
                        getString(R.string.analytics_param_key_category),
                        getString(R.string.analytics_param_value_maps)
                );
                params.putString(getString(R.string.analytics_param_key_mapname), mMap.getDisplayName());
                params.putString(getString(R.string.analytics_param_key_name), filter.getName());
                String event = checkbox.isChecked() ? getString(R.string.analytics_event_addfilter) : getString(R.string.analytics_event_unfilter);
                AnalyticsManagerVersion4.trackEvent(getContext(), event, params);
            }

        }));
    }

    // sets up the friends list
    private void displayFacebookFriends() {
        // Walks the view model's friends map by index, taking each key with keyAt and looking its
        // value up by that key, then sorts the collected entries by name.
        final List<MapPinCategoryFilter> listOfFriends = new ArrayList<>();
        for (int i = 0; i < mMapViewModel.getFriendsMap().size(); i++) {
            long key = mMapViewModel.getFriendsMap().keyAt(i);
            listOfFriends.add(mMapViewModel.getFriendsMap().get(key));
        }

        // String.compareTo is case-sensitive, so "Zoe" sorts before "adam".
        Collections.sort(listOfFriends, new Comparator<MapPinCategoryFilter>() {
            @Override
            public int compare(MapPinCategoryFilter lhs, MapPinCategoryFilter rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        FriendFiltersAdapter adapter = new FriendFiltersAdapter(listOfFriends, new MapFiltersAdapter.OnClickFilterListener() {
            @Override
            public void onClick(MapPinCategoryFilter filter, CheckBox checkbox) {
                checkbox.setChecked(!checkbox.isChecked());

                // Only friend entries change a friend pin; other entries just flip their checkbox.
                if (filter.getEntityType() == Pin.TYPE_FRIEND) {
                    // turning the friend's pin on / off
                    mMapViewModel.updateFriendPin(filter.getId(), checkbox.isChecked());
                }
            }
        });

        // Replaces whatever adapter the friends list had before.
        mFriendsRecyclerView.setAdapter(adapter);
    }

    // loads up the list of friends and shows their pins
    final void loadFacebookFriends() {
        // Fetching runs on the computation scheduler; the result is delivered on the main thread
        // because it sets a RecyclerView adapter.
        mCompositeDisposable.add(mMapViewModel.getFacebookFriends(getContext(), true, true)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> {
                            Collections.sort(result, new Comparator<MapPinCategoryFilter>() {
                                @Override
                                public int compare(MapPinCategoryFilter lhs, MapPinCategoryFilter rhs) {
                                    return lhs.getName().compareTo(rhs.getName());
                                }
                            });
                            // The click handling matches displayFacebookFriends: it flips the
                            // checkbox and updates the pin only for friend entries.
                            FriendFiltersAdapter adapter = new FriendFiltersAdapter(result, ((filter, checkbox) -> {
                                checkbox.setChecked(!checkbox.isChecked());

                                if (filter.getEntityType() == Pin.TYPE_FRIEND) {
                                    // turning the friend's pin on / off
                                    mMapViewModel.updateFriendPin(filter.getId(), checkbox.isChecked());
                                }
                            }));
                            // Friend pins for the loaded list are shown before the list adapter is
                            // set.
                            mMapViewModel.showFriendPins(result);
                            mFriendsRecyclerView.setAdapter(adapter);
                        },
                        throwable -> Log.w(TAG, "could not load the friends", throwable)));
    }

    /**
     * Clears the toolbar menu.
     *
     * @param menu     - the menu to be cleared.
     * @param inflater - The inflater used to create the menu
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Removes every item already in the menu at this point, leaving the toolbar with only its
        // navigation button.
        menu.clear();
    }

    @Override
    public void onDestroy() {
        // Disposing cancels a pending friends load, so its callback does not run against this
        // fragment after it is destroyed.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }
}
