/*
 * Shows the live radio's current song, lets the user start or stop the stream, open history and
 * share the song. The host activity must provide Callback, which onAttach obtains; history clicks
 * and every play start are passed to it. The app-wide AudioPlayer delivers metadata through
 * onMetaDataReceived, which filters titles and hands them to setSongInfo. setSongInfo skips items
 * whose title, upper-cased artist and album hash equals what the views already show, and posts
 * view updates to the UI thread. The artist and song fields decide whether the share item is
 * inflated, so changes to them are followed by an options menu invalidation.
 */
package com.bridania.master.radio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;

import java.util.Arrays;
import java.util.Locale;

/**
 * RadioFragment handles displaying the currently playing
 * song info for stations that support SHOUTcast metadata.
 */
public class RadioFragment extends BaseFragment
        implements View.OnClickListener, AudioPlayer.MetaDataCallback, AudioPlayer.SongInformationReceiver, MultiRadioCallback {
	public static final String TAG = "RadioFragment";

	/**
	 * The last accepted song and artist. They are set by setSongInfo and cleared when playback
	 * stops. The share item appears only when both are non-null, and they fill the share text.
	 */
	private String artist, song;
	private Callback callback;

	/**
	 * Bound in onViewCreated; every method that touches the views depends on that having run
	 * first.
	 */
	private SongInfoHolder holder;
	/**
	 * Placeholder text shown while a stream starts; it stays null until togglePlayback first
	 * starts one. onMetaDataReceived drops titles equal to it.
	 */
	private String refreshingLabel;

	/**
	 * Implemented by the host activity; onPlayStarted receives the song and artist whenever
	 * playback starts or a playing song's info is shown.
	 */
	public interface Callback {
		public void onClickHistory();
		public void onPlayStarted(String song, String artist);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callback = castActivity(Callback.class);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.radio_fragment, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the share item could not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final ViewGroup mainContentContainer = view.findViewById(R.id.main_content_container);
		View radioHistory = view.findViewById(R.id.radio_history);

		// The history button is hidden when the active app preferences disable radio history.
		if(!PreferencesFactory.getActiveAppPreferences().getRadioHistoryEnabled()){
			radioHistory.setVisibility(View.GONE);
		}

		holder = new SongInfoHolder(mainContentContainer);

		// Only when the radio is already playing and the parse mode is NONE, the player's most
		// recent metadata is pushed through at once as a title with empty artist and album.
		if (AudioPlayer.getInstance(getActivity().getApplicationContext()).isRadioPlaying()) {
			if(PreferencesFactory.getGlobalPreferences().getRadioParseMode() == GlobalPreferences.RadioParseMode.NONE) {
				onMetaDataReceived(
						AudioPlayer.getInstance(getActivity().getApplicationContext()).getMostCurrentMetaData(), "", "");
			}
		}

		// Both ids are routed to onClick below.
		registerForClickListener(new int[]{R.id.radio_history, R.id.radio_playpause});
	}

	@Override
	public void onResume() {
		super.onResume();

		// The icon is refreshed on every resume from the player's real state, not from anything
		// stored in the fragment.
		updatePlayPauseIcon(isRadioPlaying());

		AnalyticsManagerVersion4.trackScreenView(getActivity(),
				getString(R.string.analytics_screen_radio_player),
				getString(R.string.live_radio));

		// The fragment only registers as receiver while playing; togglePlayback registers it when
		// it starts a stream.
		if(isRadioPlaying()) {
			// Register as the song info receiver
			AudioPlayer.getInstance(getActivity().getApplicationContext()).registerSongInformationReceiver(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.radio_history) {
			callback.onClickHistory();
		} else if (id == R.id.radio_playpause) {
			togglePlayback();
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The share item is inflated only when song and artist are known and sharing is enabled.
		// The menu is invalidated after song changes, which rebuilds it.
		if (isShareable()) {
			inflater.inflate(R.menu.share_menu, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_share) {
			startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_TEXT, getString(R.string.radio_share_text, song, artist)), getString(R.string.share_title)));
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private boolean isShareable() {
		return song != null && artist != null && PreferencesFactory.getActiveAppPreferences().getRadioSharingEnabled();
	}

	private void clearSongInfo() {
		artist = null;
		song = null;
	}

	private boolean toggleInProgress = false;

	/**
	 * Starts or stops radio playback.
	 */
	private void togglePlayback() {
		if(toggleInProgress) return;

		final Context context = getActivity();

		// When playing, the same toggleRadio call stops the stream. The song info is cleared so
		// the share item disappears after the menu is rebuilt.
		if (isRadioPlaying()) {
			AudioPlayer.getInstance(getActivity()).toggleRadio(getActivity(), PreferencesFactory.getActiveAppPreferences()
					.getRadioStreamUrl(), this);
			clearSongInfo();
			updatePlayPauseIcon(isRadioPlaying());
		} else {
			// Starting needs a network; without one a dialog is shown and the method returns
			// before the menu is rebuilt.
			if (!Utils.hasNetwork(context)) {
				Utils.showNoNetworkDialog(context);
				return;
			} else {
				AudioPlayer.getInstance(getActivity()).toggleRadio(getActivity(), PreferencesFactory.getActiveAppPreferences()
						.getRadioStreamUrl(), this);
				PreferencesFactory.getActiveAppPreferences().getRadioStreamUrl();
				updatePlayPauseIcon(isRadioPlaying());
				refreshingLabel = getString(R.string.pull_to_refresh_refreshing_label);
				// All three fields show the refreshing label until real metadata arrives. repeat
				// is false, so this placeholder can also be reported as a play event.
				setSongInfo(AudioPlayer.RadioHistorySongItem.make(refreshingLabel, refreshingLabel, refreshingLabel), false);

				// register as the song info receiver
				AudioPlayer.getInstance(getActivity().getApplicationContext()).registerSongInformationReceiver(this);

				// song and artist hold the placeholder set just above. The exception is when the
				// views already showed it: setSongInfo then returns early and the earlier values
				// remain.
				callback.onPlayStarted(song, artist);
			}
		}

		// Rebuilds the menu so the share item follows the new song state.
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void setSongInfo(final AudioPlayer.RadioHistorySongItem songItem, boolean repeat) {
		if(songItem != null) {
			// Compares against the text now on screen, where the artist is upper-cased, so the new
			// artist is upper-cased the same way first.
			int currentHash = hashOf(
					holder.titleView.getText().toString(),
					holder.artistView.getText().toString(),
					holder.albumView.getText().toString());

			int newHash = hashOf(songItem.song, songItem.artist == null ? null : songItem.artist.toUpperCase(Locale.getDefault()), songItem.album);

			// Don't update UI if none of the tags have changed
			if(currentHash == newHash) {
				return;
			}

			// Stored before the activity check, so the share state changes even if the views
			// cannot be updated.
			artist = songItem.artist;
			song = songItem.song;

			if(!repeat) {
				// Play analytics are sent only for new (not repeated) songs whose artist is not the
				// loading placeholder.
				if(!artist.equals("Loading…")){
					Bundle track = new Bundle();
					track.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_radio));
					track.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_song));
					track.putString(getString(R.string.analytics_param_key_songname), song);
					track.putString(getString(R.string.analytics_param_key_artistname), artist);
					String eventName = getString(R.string.analytics_event_play);
					AnalyticsManagerVersion4.trackEvent(getContext(), eventName, track);
				}
			}
		}

		// Once detached, the fields have been updated but no view or menu work is done.
		if(getActivity() == null) {
			return;
		}

		try {
			getActivity().supportInvalidateOptionsMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}

		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// The fragment may have been detached since this was posted.
				if(getActivity() == null) {
					return;
				}
				// An item with a non-empty song is shown as it is. A null item or an empty song
				// falls back to the player's latest metadata as a title with blank artist and
				// album.
				if(songItem != null && !songItem.song.isEmpty()) {
					if(isRadioPlaying()) {
						setHolderSongInfo(songItem.song, songItem.artist, songItem.album);
						callback.onPlayStarted(songItem.song, songItem.artist);
					} else {
						// Show the start prompt while the radio is stopped
						setHolderSongInfo(getString(R.string.radio_start), "", "");
					}

				} else {
					// This is built fresh from the player rather than from the incoming item,
					// which may be null here.
					final AudioPlayer.RadioHistorySongItem songItem = AudioPlayer.RadioHistorySongItem.make(
							AudioPlayer.getInstance(getActivity().getApplicationContext()).getMostCurrentMetaData(), "", "");

					if(isRadioPlaying()) {
						callback.onPlayStarted(songItem.song, "");
						setHolderSongInfo(songItem.song, "", "");
					} else {
						setHolderSongInfo(getString(R.string.radio_start), "", "");
					}
				}
			}
		});
	}

	/**
	 * The artist is upper-cased in the default locale, which is why setSongInfo upper-cases the
	 * new artist before comparing hashes. artist must not be null.
	 */
	public void setHolderSongInfo(String song, String artist, String album){
		holder.titleView.setText(song);
		holder.artistView.setText(artist.toUpperCase(Locale.getDefault()));
		holder.albumView.setText(album);
	}

	/**
	 * Nulls in the first three tags become empty strings, then the array is hashed in order; for
	 * example, hashOf(null, "A", null) equals hashOf("", "A", ""). Callers pass exactly three
	 * tags, and fewer would throw.
	 */
	private static int hashOf(String ... tags) {
		for (int i = 0; i < 3; i++) {
			if(tags[i] == null) {
				tags[i] = "";
			}
		}

		return Arrays.hashCode(tags);
	}

	private void updatePlayPauseIcon(boolean radioPlaying){
		if(radioPlaying){
			holder.playButton.setImageResource(R.drawable.radio_stream_pause_btn);
		}else{
			holder.playButton.setImageResource(R.drawable.radio_stream_play_btn);
		}
	}

	/**
	 * Needs the fragment to be attached, since it reads the application context through
	 * getActivity.
	 */
	private boolean isRadioPlaying() {
		return AudioPlayer.getInstance(getActivity().getApplicationContext()).isRadioPlaying();
	}

	/**
	 * Looks up the song views and play button once under the given root, so later updates avoid
	 * repeated lookups.
	 */
	static final class SongInfoHolder {

		public View rootView;
		public TextView titleView;
		public TextView artistView;
		public TextView albumView;
		public FestImageView playButton;

		public SongInfoHolder(View rootView) {
			this.rootView = rootView;
			this.titleView = this.rootView.findViewById(R.id.radio_title);
			this.artistView = this.rootView.findViewById(R.id.radio_artist);
			this.albumView = this.rootView.findViewById(R.id.radio_album);
			this.playButton = this.rootView.findViewById(R.id.radio_playpause);
		}
	}

	//region AudioPlayer.MetaDataCallback

	@Override
	public Context getContext() {
		return getActivity();
	}

	@Override
	public void scheduleNextCheck(Runnable checker) {
		// The player's checker is reposted after 5000 ms on the content container. Once the view
		// is gone, nothing is posted and the chain of checks ends.
		if(getView() != null) {
			getView().findViewById(R.id.main_content_container)
					.postDelayed(checker, 5000);
		}
	}

	@Override
	public void onMetaDataReceived(final String title, final String artist, final String album) {
		String.format("title:%s", title);
		String.format("artist:%s", artist);
		String.format("album:%s", album);

		// When detached, the metadata is dropped; the filtering and setSongInfo call run on the UI
		// thread.
		if(getActivity() == null) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				 // Missing or empty titles and the refreshing placeholder are ignored so they do not
				 // replace shown info or raise analytics events.
				 if (!(title == null || title.isEmpty() || title.equals(refreshingLabel))) {
					setSongInfo(AudioPlayer.RadioHistorySongItem.make(title, artist, album), false);
				}
			}
		});
	}

	@Override
	public void otherRadioStartedPlayback() {
		// When told another radio started, a playing stream is stopped through the same toggle the
		// button uses.
		if(isRadioPlaying()) {
			togglePlayback();
		}
	}

	//endregion
}
