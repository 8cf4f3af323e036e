package com.bridania.master.map.maplist;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.map.MapActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class MapListFragment extends Fragment {

    private static final String TAG = MapListFragment.class.getSimpleName();
    private CompositeDisposable mCompositeDisposable;

    /**
     * mapIds is passed through as one string and handed unchanged to the view model.
     */
    public static MapListFragment newInstance(String mapIds) {

        MapListFragment frag = new MapListFragment();

        Bundle args = new Bundle();

        args.putString("maplist_ids", mapIds);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_list_landing_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCompositeDisposable = new CompositeDisposable();

        // The key must match the one written by newInstance; a fragment built without it gets a
        // null id string.
        String ids = getArguments().getString("maplist_ids");
        RecyclerView recyclerView = view.findViewById(R.id.maps_recycler);

        ProgressBar progressBar = view.findViewById(R.id.progress_bar);

        MapListViewModel viewModel = ViewModelProviders.of(this).get(MapListViewModel.class);

        final MapListFragment fragment = this;
        // The list is loaded off the main thread and applied on it; the whole subscription is held
        // in mCompositeDisposable so onDestroyView can cut it off before a late result touches a
        // dead view. A failed load (ids that are no numbers) only hides the progress bar.
        mCompositeDisposable.add(viewModel.getMapsList(ids)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mapModels -> {

                    progressBar.setVisibility(View.GONE);

                    recyclerView.setHasFixedSize(true);

                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                    recyclerView.setItemAnimator(new DefaultItemAnimator());

                    // Tapping a row logs a choose-map event with the map's display name, then
                    // opens MapActivity for that map id.
                    MapListRecyclerAdapter adapter = new MapListRecyclerAdapter(fragment.getContext(), mapModels, map -> {

                        //-- Analytics event for choosing a map location within the map for this maplist
                        Bundle data = new Bundle();
                        data.putString(fragment.getString(R.string.analytics_param_key_category), fragment.getString(R.string.analytics_param_value_maps));
                        data.putString(fragment.getString(R.string.analytics_param_key_name), map.getDisplayName());
                        String event = fragment.getString(R.string.analytics_event_choosemap);
                        AnalyticsManagerVersion4.trackEvent(fragment.getContext(), event, data);

                        Intent i = new Intent(fragment.getContext(), MapActivity.class);
                        i.putExtra("map_id", map.getId());

                        fragment.startActivity(i);
                    });

                    recyclerView.setAdapter(adapter);
                }, error -> {
                    progressBar.setVisibility(View.GONE);
                    Log.w(TAG, "could not load the maps", error);
                }));

    }

    @Override
    public void onDestroyView() {
        // Created in onViewCreated, so this runs once per view made; disposing here stops any
        // pending load from reaching the adapter.
        mCompositeDisposable.dispose();
        super.onDestroyView();
    }
}
