/*
 * Keeps one shared player for two kinds of audio: single tracks played through a platform
 * MediaPlayer and a live radio stream played through ExoPlayer, and starting either one stops the
 * other if it is sounding. Track playback reports to keyed Mp3Listeners: the prepared callback
 * starts playback and a one-second timer that pushes position ticks, and completion or a stop
 * cancels the timer and sends a done event. While radio plays, an AsyncTask polls a configured
 * info URL, parses the current song with a parser picked by preference, adds new songs to a
 * newest-first history and hands them to a weakly held receiver that schedules the next poll.
 * Static fields hold the context, current song id, user and UI bookkeeping, so every caller sees
 * the same values.
 */
package com.bridania.master.radio;

import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.Downloader;
import com.bridania.master.util.Utils;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton: the private constructor runs once for INSTANCE, and getInstance and setContext only
 * replace the stored context before returning that same object.
 */
public class AudioPlayer {

    private static final String LOG_TAG = AudioPlayer.class.getSimpleName();
    private static final AudioPlayer INSTANCE = new AudioPlayer();
    public static final int SOUNDCLOUD_NOTIFICATION_ID = 1000;
    public static final String META_KEY_TITLE = "StreamTitle";
    public static final String META_KEY_ARTIST = "StreamArtist";
    public static final String META_KEY_ALBUM = "StreamAlbum";


    /**
     * The radio labels are set on the main thread when a new, non-repeated song arrives; metaData
     * is what getMostCurrentMetaData returns when no radio info polling is configured.
     */
    private String radioTitle, radioSubtitle, radioByLabel, metaData;

    private final MediaPlayer mediaPlayer;
    private SimpleExoPlayer exoPlayer;

    private TrackSelection.Factory trackSelectionFactory;
    private TrackSelector trackSelector;
    private LoadControl loadControl;

    /**
     * Read and written only inside synchronized methods of this class, so the radio toggle and the
     * stop on a phone call do not interleave.
     */
    private boolean radioPlaying = false;
    /**
     * Kept separately because MediaPlayer.isPlaying returns false both while paused and after a
     * stop, so only this flag tells the two apart.
     */
    private boolean mp3Paused = false;

    private ArrayList<RadioHistorySongItem> history = new ArrayList<>();

    /**
     * A concurrent map, because the timer thread iterates it for progress ticks while UI code may
     * add or remove listeners.
     */
    private ConcurrentHashMap<String, Mp3Listener> mp3Listeners = new ConcurrentHashMap<>();

    /**
     * Weakly held so the player does not keep a screen alive; it starts empty, so get() yields
     * null until a receiver registers.
     */
    private WeakReference<SongInformationReceiver> songInfoReceiver = new WeakReference<>(null);

    /**
     * Static and rebuilt on every prepare; each place that stops playback cancels and nulls it so
     * only one tick stream runs.
     */
    private static Timer progressTimer;
    private static TimerTask progressTask;

    private static Context appContext;
    private NotificationManager notificationManager = null;
    private TelephonyManager telephonyManager = null;


    /**
     * Zero means no track has been started, which hasMp3Started relies on.
     */
    private static long currentSongId = 0;
    private static String currentUser;
    private static String playingArtist;

    private static int soundcloudIndex = 0;

    private AudioPlayer() {

        this.mediaPlayer = new MediaPlayer();

        // Built once and reused when playRadioStream creates the ExoPlayer lazily.
        trackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(null);
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        loadControl = new DefaultLoadControl();


        // On natural end, stop then reset returns the MediaPlayer to its idle state so the next
        // playMp3 can set a new data source; ticks are cancelled before onDone so no update
        // follows the done event, which reports completed as true.
        this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer player) {
                mediaPlayer.stop();
                mediaPlayer.reset();

                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer.purge();
                    progressTimer = null;
                }

                if (progressTask != null) {
                    progressTask.cancel();
                }

                notifyListeners(2, true);
            }
        });

        // Fires after prepareAsync in playMp3. Any earlier timer is cancelled first, then a new
        // one sends its first tick after 1000 ms and every 1000 ms after that, so a 3-minute track
        // yields about 180 onUpdate calls, all on the timer's background thread.
        this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer player) {
                mediaPlayer.start();


                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer.purge();
                    progressTimer = null;
                }

                if (progressTask != null) {
                    progressTask.cancel();
                }

                progressTask = new TimerTask() {
                    @Override
                    public void run() {
                        notifyListeners(1, false);
                    }
                };

                progressTimer = new Timer();
                progressTimer.schedule(progressTask, 1000, 1000);

                notifyListeners(0, false);
            }
        });
    }

    /**
     * This is used for setting the context of the application and returning the instance of this
     * class.
     */
    public static AudioPlayer getInstance(Context context) {
        // The context is stored in a static field, so each call replaces the one from the previous
        // caller.
        return setContext(context);
    }

    public static AudioPlayer setContext(Context context) {
        appContext = context;
        return INSTANCE;
    }

    public static String getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(String currentUser) {
        AudioPlayer.currentUser = currentUser;
    }

    /**
     * Clearing the song id makes hasMp3Started return false until the next playMp3.
     */
    public static void resetPlayerWithNewUser(String currentUser) {
        AudioPlayer.currentUser = currentUser;
        AudioPlayer.playingArtist = null;
        AudioPlayer.currentSongId = 0;
    }

    public long getCurrentSongId() {
        return currentSongId;
    }

    public String getPlayingArtist() {
        return playingArtist;
    }

    public void setCurrentSoundcloudIndex(int currentSoundcloudIndex) {
        AudioPlayer.soundcloudIndex = currentSoundcloudIndex;
    }

    public int getCurrentSoundcloudIndex() {
        return soundcloudIndex;
    }

    /**
     * onReady follows prepare, onUpdate carries the position in milliseconds each second, and
     * onDone follows completion or any stop.
     */
    public interface Mp3Listener {
        void onReady(long songId);
        boolean onUpdate(long songID, int currentPosition);
        void onDone(long songId, boolean completed);
    }

    /**
     * The first listener under a key stays; registering again under the same key is ignored, so
     * remove the key first to replace it.
     */
    public void addMp3Listener(String key, Mp3Listener listener) {
        if (!this.mp3Listeners.containsKey(key)) {
            this.mp3Listeners.put(key, listener);
        }
    }

    public void removeMp3Listener(String key) {
        if (mp3Listeners.containsKey(key)) {
            mp3Listeners.remove(key);
        }
    }

    /**
     * Plain storage for the UI; -1 means no item, and the player itself never reads these.
     */
    private static int lastPlayingItemId = -1;
    private static ImageView lastPlayingPlayBtn = null;

    public static void setLastPlayingItemId(int lastPlayingItemId) {
        AudioPlayer.lastPlayingItemId = lastPlayingItemId;
    }

    public static int getLastPlayingItemId() {
        return AudioPlayer.lastPlayingItemId;
    }

    public static void setLastPlayingPlayBtn(ImageView lastPlayingPlayBtn) {
        AudioPlayer.lastPlayingPlayBtn = lastPlayingPlayBtn;
    }

    public static ImageView getLastPlayingPlayBtn() {
        return lastPlayingPlayBtn;
    }

    /**
     * Order matters: the old track's listeners get onDone(false) while currentSongId still holds
     * the old id, and only then is the id replaced. reset is needed because setDataSource is only
     * allowed in the idle state. A failing source is logged and swallowed, so no listener event
     * follows, yet currentSongId already holds the new id.
     */
    public void playMp3(String url, long songId, boolean isLocal) {
        if (isRadioPlaying()) {
            stopRadio();
        }
        if (isMp3Playing() && !mp3Listeners.isEmpty()) {
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer.purge();
                progressTimer = null;
            }

            if (progressTask != null) {
                progressTask.cancel();
            }

            notifyListeners(2, false);
        }
        currentSongId = songId;
        mp3Paused = false;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a prepared, paused track; mp3Paused is cleared so isMp3Paused reads false again.
     */
    public void resumeMp3() {
        mediaPlayer.start();
        mp3Paused = false;
    }

    public void pauseMp3() {
        mediaPlayer.pause();
        mp3Paused = true;
    }

    /**
     * Reports the stop as completed and clears mp3Paused, unlike the overload below, which lets
     * the caller choose the flag and leaves mp3Paused unchanged.
     */
    public void stopMp3() {
        mediaPlayer.reset();
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }

        if(progressTask != null) {
            progressTask.cancel();
        }

        notifyListeners(2, true);
        mp3Paused = false;
    }

    public void stopMp3(boolean completed) {
        mediaPlayer.reset();
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }

        if(progressTask != null) {
            progressTask.cancel();
        }

        notifyListeners(2, completed);
    }

    public boolean isMp3Playing() {
        return mediaPlayer.isPlaying();
    }

    public boolean isMp3Paused() {
        return mp3Paused;
    }

    /**
     * A song id of 0 passed to playMp3 would therefore read as not started.
     */
    public boolean hasMp3Started() {
        return currentSongId != 0;
    }


    public synchronized boolean isRadioPlaying() {
        return radioPlaying;
    }

    /**
     * When starting radio only a track that is actually sounding is stopped, since isMp3Playing is
     * false for a paused one. The flag is set after playRadioStream because stopRadio acts only
     * when it is true. History is cleared both ways, so each radio session starts with an empty
     * list.
     */
    public synchronized void toggleRadio(Context context, String url, MetaDataCallback metaDataCallback) {
        if (isRadioPlaying()) {
            stopRadio();
            radioPlaying = false;
        } else {
            if (isMp3Playing()) {
                stopMp3(false);
            }
            playRadioStream(context, url);
            radioPlaying = true;
        }
        history.clear();
    }

    /**
     * The ExoPlayer is created on first use with the stored application context, and
     * play-when-ready is set once so every later prepare starts playing by itself; each call
     * builds a fresh media source from the URL with a user agent derived from the package name.
     */
    private synchronized void playRadioStream(Context context, String url) {
        if (exoPlayer == null) {
            exoPlayer = ExoPlayerFactory.newSimpleInstance(appContext, trackSelector, loadControl);
            exoPlayer.setPlayWhenReady(true);
        }

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, context.getPackageName()), null);

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        ExtractorMediaSource audioSource = new ExtractorMediaSource(Uri.parse(url), dataSourceFactory, extractorsFactory,
                null, null);

        exoPlayer.prepare(audioSource);
    }

    /**
     * Does nothing when radio is not flagged as playing; the ExoPlayer is kept so the next toggle
     * can reuse it.
     */
    public synchronized void stopRadio() {
        if (radioPlaying) {
            exoPlayer.stop();
            radioPlaying = false;
            if (notificationManager != null) {
                notificationManager.cancel(123);
            }
        }
    }


    /**
     * reason codes: 0 means ready, 1 means progress tick, 2 means done. Listeners are called in
     * the map's order, which is unspecified.
     */
    private void notifyListeners(int reason, Boolean completed) {
        if (mp3Listeners != null && !mp3Listeners.isEmpty()) {
            for (Mp3Listener listener : mp3Listeners.values()) {
                switch (reason) {
                    case 0:
                        listener.onReady(currentSongId);
                        break;
                    case 1:
                        listener.onUpdate(currentSongId, mediaPlayer.getCurrentPosition());
                        break;
                    case 2:
                        listener.onDone(currentSongId, completed);
                        break;
                }
            }
        } else {
            if (reason == 2) {
                completed.booleanValue();
            }
        }
    }


    /**
     * Radio history entry storing a song's title, artist and album
     */
    public static class RadioHistorySongItem {
        public String song;
        public String artist;
        public String album;
        public String imageSearchUrl;
        public String imageUrl = null;

        RadioHistorySongItem(String song, String artist, String album) {
            this.song = song;
            this.artist = artist;
            this.album = album;

            if (this.artist != null && this.song != null) {
                // Spaces become plus signs, so artist "Big Band" and song "Blue Sky" give the term
                // Big+Band+Blue+Sky; the URL stays null when artist or song is missing.
                this.imageSearchUrl = "http://itunes.apple.com/search?term="
                        + this.artist.replaceAll(" ", "+") + "+" + this.song.replaceAll(" ", "+");
            } else {
                this.imageSearchUrl = null;
            }
            if (this.song == null) {
                this.song = "";
            }
            if (this.artist == null) {
                this.artist = "";
            }
            if (this.album == null) {
                this.album = "";
            }
        }

        public static RadioHistorySongItem make(String song, String artist, String album) {
            return new RadioHistorySongItem(song, artist, album);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof RadioHistorySongItem)) {
                return false;
            }
            RadioHistorySongItem cmp = (RadioHistorySongItem) obj;
            if (cmp == null) {
                return true;
            }

            // Equality covers song, artist and album only; the image fields are ignored.
            return this.song.equals(cmp.song) && this.artist.equals(cmp.artist) && this.album.equals(cmp.album);

        }

        @Override
        public int hashCode() {
            // A sum of the same three fields that equals compares, so equal items share a hash.
            return song.hashCode() + artist.hashCode() + album.hashCode();
        }

        @Override
        public String toString() {
            // Shows only the two image URLs, not the song text.
            return "{" + imageUrl + ", " + imageSearchUrl + "}";
        }
    }

    /**
     * Returns the live list, which RadioInfoTask mutates on the main thread.
     */
    public ArrayList<RadioHistorySongItem> getHistory() {
        return history;
    }


    /**
     * This does the actual call out to the radio info url and returns a RadioHistorySongItem
     */
    final class RadioInfoTask extends AsyncTask<Void, Void, RadioHistorySongItem> {

        /**
         * Runs on a background thread; onPostExecute then runs on the main thread with the
         * returned item.
         */
        @Override
        protected RadioHistorySongItem doInBackground(Void... params) {
            return fetchRadioSongItem();
        }

        @Override
        protected void onPostExecute(final RadioHistorySongItem result) {
            super.onPostExecute(result);

            // The receiver is weakly held, so it may already be collected. A null result is still
            // forwarded as a repeat so the UI can keep its current display, and polling continues.
            SongInformationReceiver receiver = songInfoReceiver.get();

            if (null == result) {
                if (receiver != null) {
                    receiver.setSongInfo(result, true);
                }
            }

            // Items whose album is "@nonmusic" in any case are neither stored nor sent, but
            // polling is still rescheduled below.
            if (null != result && !"@nonmusic".equalsIgnoreCase(result.album)) {

                boolean repeat = isRadioHistorySongItemRepeated(result);

                radioTitle = "Radio is playing";
                radioSubtitle = "Now Playing on Radio";
                radioByLabel = "by";

                // New items go to the front, so the history is newest-first and a song reported on
                // two polls in a row is stored once.
                if (!repeat && null != receiver) {
                    getHistory().add(0, result);
                }

                if (receiver != null && isRadioPlaying()) {
                    receiver.setSongInfo(result, repeat);
                }
            }

            // now reschedule the url fetching after the appropriate interval
            if (receiver != null && isRadioPlaying()) { // and it is radio playing...
                // Each task schedules the next only while a receiver is alive and radio plays;
                // stopping the radio or losing the receiver ends the chain until the next
                // registration starts it again.
                receiver.scheduleNextCheck(new Runnable() {
                    @Override
                    public void run() {
                        new RadioInfoTask().execute();
                    }
                });
            }
        }


        /**
         * Returns null when no info URL is configured, the download yields no stream, or the
         * parser throws; parse modes without their own case fall back to the default parser.
         */
        private RadioHistorySongItem fetchRadioSongItem() {

            // get the url to call
            String url = PreferencesFactory.getActiveAppPreferences().getRadioInfoUrl();

            if (url == null || url.isEmpty()) {
                return null;
            }

            //call the URL to get the current song playing on the radio.
            InputStream result = Downloader.download(url);
            if (result == null) {
                return null;
            }

            RadioXmlParser parser = null;
            switch (PreferencesFactory.getGlobalPreferences().getRadioParseMode()) {
                case DEFAULT:
                    parser = new DefaultRadioXmlParser();
                    break;
                case OSL:
                    parser = new OSLRadioXmlParser();
                    break;
                case IHEART:
                    parser = new IHeartRadioParser();
                    break;
                default:
                    parser = new DefaultRadioXmlParser();
                    break;
            }
            try {
                return parser.parse(result);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

    }

    /**
     * Interface to share back values.
     */
    public interface SongInformationReceiver {
        /**
         * May receive a null song with repeat set to true when a poll found nothing.
         */
        void setSongInfo(final RadioHistorySongItem song, boolean repeat);

        /**
         * The receiver decides the delay before the given check runs.
         */
        void scheduleNextCheck(final Runnable check);

        Context getContext();
    }

    /**
     * The first call obtains the system managers and registers a call-state listener that stops
     * both track and radio whenever the call state leaves idle; since notificationManager is then
     * non-null, later calls only swap the receiver and start a poll when the parse mode is not
     * NONE.
     */
    public void registerSongInformationReceiver(SongInformationReceiver receiver) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) ContextHelper.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            telephonyManager = (TelephonyManager) ContextHelper.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    super.onCallStateChanged(state, incomingNumber);
                    if (state != TelephonyManager.CALL_STATE_IDLE) {
                        stopMp3();
                        stopRadio();
                    }
                }
            }, PhoneStateListener.LISTEN_CALL_STATE);
        }

        songInfoReceiver = new WeakReference<SongInformationReceiver>(receiver);

        if (PreferencesFactory.getGlobalPreferences().getRadioParseMode() != GlobalPreferences.RadioParseMode.NONE) {
            Utils.executeSafely(new RadioInfoTask());
        }
    }

    /**
     * Compares only with the newest history entry, so a song that returns after another counts as
     * new; with an empty history equals(null) gives false.
     */
    public boolean isRadioHistorySongItemRepeated(RadioHistorySongItem result) {

        RadioHistorySongItem prevsong = getHistory().isEmpty() ? null : getHistory().get(0);

        boolean repeat = false;
        if (result.equals(prevsong)) {
            repeat = true;
        }

        return repeat;

    }

    /**
     * Gives an empty string when an info URL is set and parsing is enabled, since song data then
     * comes through polling; otherwise the stored metaData.
     */
    public String getMostCurrentMetaData(){
        if(!TextUtils.isEmpty(PreferencesFactory.getActiveAppPreferences().getRadioInfoUrl()) && PreferencesFactory.getGlobalPreferences().getRadioParseMode() != GlobalPreferences.RadioParseMode.NONE)
            return "";

        return metaData;
    }

    public interface MetaDataCallback{
        public void onMetaDataReceived(String title, String artist, String album);
    }
}
