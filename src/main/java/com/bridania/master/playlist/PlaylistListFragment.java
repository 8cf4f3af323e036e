/*
 * Lists playlists for a file name obtained through a view model, and lets the user play one or
 * open a page for creating a playlist. onViewCreated builds a fresh CompositeDisposable and
 * subscribes to the view model's playlist stream. Each emission runs showPlaylists, which hides
 * the progress bar and sets up the recycler with an adapter whose item callback starts
 * AudioPlayerActivity with the item's uri. The create button logs an analytics event and opens
 * WebActivity at the url the PlaylistList carries. Subscriptions are disposed when the view is
 * rebuilt and in onDestroy.
 */
package com.bridania.master.playlist;

import android.content.Intent;
import android.os.Bundle;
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
import com.bridania.master.playlist.model.PlaylistList;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.view.FestButton;
import com.bridania.master.web.WebActivity;

import io.reactivex.disposables.CompositeDisposable;

public class PlaylistListFragment extends Fragment {

    public static final String PLAYLIST_LIST_FRAGMENT_TAG = "playlist_list_fragment_tag";
    /**
     * Used by the no-argument newInstance and also when the stored argument is null.
     */
    public static final String DEFAULT_FILENAME = "spotify_playlists.json";
    private CompositeDisposable disposables;

    /**
     * The name is stored under "file_name", which onViewCreated reads back; a null name falls back
     * to DEFAULT_FILENAME there.
     */
    public static PlaylistListFragment newInstance(String filename) {
        PlaylistListFragment fragment = new PlaylistListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("file_name", filename);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static PlaylistListFragment newInstance() {
        return newInstance(DEFAULT_FILENAME);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.playlist_list_landing_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The subscriptions of an earlier view of this fragment end with it.
        if (disposables != null) {
            disposables.dispose();
        }
        disposables = new CompositeDisposable();
        // getArguments() is read without a null check, so the fragment has to be built through
        // newInstance, which always sets arguments.
        final String fileName = getArguments().getString("file_name") == null ? DEFAULT_FILENAME :
                getArguments().getString("file_name");

        final RecyclerView playlistRecycler = view.findViewById(R.id.playlists_recycler);
        final FestButton createPlaylistButton = view.findViewById(R.id.create_playlist_button);
        final ProgressBar playlistsProgressBar = view.findViewById(R.id.progress_bar);
        // ViewModelProviders.of(this) scopes the view model to this fragment, so the same instance
        // is returned when the view is rebuilt within the fragment's life.
        PlaylistListViewModel playlistListViewModel = ViewModelProviders.of(this).get(PlaylistListViewModel.class);
        // Each subscription goes into disposables, which is disposed when the view is made again
        // and in onDestroy.
        disposables.add(playlistListViewModel.getPlaylist(getContext(), fileName).subscribe(playlistList ->
                showPlaylists(playlistsProgressBar, playlistRecycler, createPlaylistButton, playlistList)));
    }

    /**
     * Runs once per emission, and each run installs a new layout manager, adapter and button
     * listener, replacing the previous ones.
     */
    private void showPlaylists(ProgressBar playlistsProgressBar, RecyclerView playlistRecycler,
                               FestButton createPlaylistButton, PlaylistList playlistList) throws Exception {
        playlistsProgressBar.setVisibility(View.GONE);

        // Captured here so the button listener opens the url from the most recent emission.
        final String url = playlistList.getUrl();
        playlistRecycler.setHasFixedSize(true);
        playlistRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        playlistRecycler.setItemAnimator(new DefaultItemAnimator());
        playlistRecycler.setAdapter(new PlaylistListRecyclerAdapter(getContext(), playlistList.getPlaylists(),
            uri -> {
                Intent intent = new Intent(getActivity()
                    .getApplicationContext(), AudioPlayerActivity.class);
                Bundle bundle = new Bundle();
                // The selected playlist uri goes to the player as the "data" extra, alongside a
                // "type" of 0.
                bundle.putInt("type", 0);
                bundle.putString("data", uri);
                intent.putExtras(bundle);
                startActivity(intent);
            }));

        createPlaylistButton.setOnClickListener((View btn) -> openPlaylistUrl(url, btn));
    }


    private void openPlaylistUrl(final String url, final View btn) {
        final Bundle params = new Bundle();
        params.putString(getString(R.string.analytics_param_key_category),
            getString(R.string.analytics_param_value_radio));
        params.putString(getString(R.string.analytics_param_key_type),
            getString(R.string.analytics_param_value_playlist));
        // The logged name is fixed text here, unlike item taps, which log the playlist title.
        params.putString(getString(R.string.analytics_param_key_name), "Personalized Playlist");
        final String event = getString(R.string.analytics_event_play);
        AnalyticsManagerVersion4.trackEvent(getContext(), event, params);

        Intent webViewIntent = new Intent(getContext(), WebActivity.class);
        // WebActivity receives the page url under "webview_url" and its title under
        // "title_string".
        webViewIntent.putExtra("webview_url", url);
        webViewIntent.putExtra("title_string", getString(R.string.playlist_list_button));
        startActivity(webViewIntent);
    }

    @Override
    public void onDestroy() {
        // Ends any pending subscription so no later emission reaches showPlaylists after the
        // fragment is destroyed.
        disposables.dispose();
        super.onDestroy();
    }
}
