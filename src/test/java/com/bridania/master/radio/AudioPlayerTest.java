/*
 * Drives the audio player screen under Robolectric: each test starts AudioPlayerActivity with a
 * "type" and a "data" extra, then checks which fragment fills the content frame and what the
 * play/pause control reports. Type 0 carries a Spotify URI and type 1 a page URL. The tests cover
 * the login screen shown without a token, a refresh through a refresh token stored in settings, a
 * page's first track and its error screen, the offline error with its retry, and late callbacks on
 * a SpotifyAudioPlayer destroyed before it was ready. Each test starts with app 101 active and a
 * Spotify client id stored, and tearDown stops the player from getInstance.
 */
package com.bridania.master.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bridania.master.AppHost;
import com.bridania.master.R;
import com.bridania.master.preferences.FestUserPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.SpotifyLoginFragment;
import com.spotify.sdk.android.player.Error;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    /**
     * Spotify URI the Spotify tests open; once a token exists, the player shows it as its first
     * visible text.
     */
    private static final String PLAYLIST = "spotify:playlist:bridania-festival-2026";

    /**
     * Festival-user preferences where the tests set the Spotify token and later read it back.
     */
    private FestUserPreferences mUser;

    @Before
    public void setUp() throws Exception {
        AppHost.pointAppAtStubServer();
        PreferencesFactory.getGlobalPreferences().putActiveAppId(101);
        // The client id is stored under the app_101 settings, matching the active app id set just
        // above.
        AppHost.putSetting("app_101", "SpotifyClientId", "bridania-festival");
        mUser = PreferencesFactory.getFestUserPreferences();
    }

    @After
    public void tearDown() {
        // stopMp3(false) ends any track a test left playing, so a running track does not affect
        // the next test.
        AudioPlayer.getInstance(AppHost.app()).stopMp3(false);
    }

    @Test
    public void spotifyAsksForALoginWithoutATokenAndPlaysTheUriWithOne() {
        // Without a token, opening the URI shows SpotifyLoginFragment instead of the player.
        assertTrue(content(open(0, PLAYLIST)) instanceof SpotifyLoginFragment);

        // With a token stored, the same URI opens the player and playback starts, so the control
        // reads Pause; tapping it switches the description to Play.
        mUser.setSpotifyToken("spotify-token");
        FragmentActivity player = open(0, PLAYLIST);
        assertEquals(PLAYLIST, AppHost.visibleTexts(player).get(0));
        assertEquals("Pause", playPause(player));
        AppHost.tap("Pause");
        assertEquals("Play", playPause(player));
    }

    @Test
    public void aTokenTheSpotifyPlayerRefusesIsRefreshedWhenTheServiceKnowsTheRefreshToken() {
        // An empty token is refused by the player; with the refresh token "revoked" the screen
        // ends on AudioErrorFragment.
        mUser.setSpotifyToken("");
        AppHost.putSetting("fest_user", "SpotifyRefreshToken", "revoked");
        FragmentActivity refused = open(0, PLAYLIST);
        assertTrue(AppHost.runUntil(() -> content(refused) instanceof AudioErrorFragment, 30000));

        // With a refresh token the service accepts, the refresh saves the user id festival-fan in
        // fest_user, a non-empty token, and the player starts.
        AppHost.putSetting("fest_user", "SpotifyRefreshToken", "refresh-token-fan");
        FragmentActivity player = open(0, PLAYLIST);
        assertTrue(AppHost.runUntil(() -> "festival-fan".equals(
                AppHost.app().getSharedPreferences("fest_user", 0).getString("SpotifyUserId", null)), 30000));
        // Idles the main looper so work posted after the user id was saved has run before the
        // token and fragment are checked.
        shadowMainLooper().idle();
        assertNotEquals("", mUser.getSpotifyToken());
        assertTrue(content(player) instanceof AudioPlayerFragment);
        assertEquals("Pause", playPause(player));
    }

    @Test
    public void soundcloudPlaysThePagesFirstTrackAndAnUnknownPageShowsTheErrorScreen() {
        // Type 1 opens a page URL; the player plays the page's first track, song 3001, titled
        // Midnight Ferry.
        FragmentActivity player = open(1, "https://soundcloud.example/neontide");
        assertTrue(AppHost.runUntil(() -> AudioPlayer.getInstance(AppHost.app()).isMp3Playing(), 30000));
        assertEquals(3001, AudioPlayer.getInstance(AppHost.app()).getCurrentSongId());
        assertEquals("Midnight Ferry", AppHost.visibleTexts(player).get(0));

        // A page the server does not know ends on AudioErrorFragment with the not-found message as
        // its first text.
        FragmentActivity unknown = open(1, "https://soundcloud.example/nobody");
        assertTrue(AppHost.runUntil(() -> content(unknown) instanceof AudioErrorFragment, 30000));
        assertEquals("This music could not be found.", AppHost.visibleTexts(unknown).get(0));
    }

    @Test
    public void withoutANetworkThePlayerShowsTheErrorScreenUntilARetryFindsOne() {
        ConnectivityManager connectivity = AppHost.app().getSystemService(ConnectivityManager.class);
        // The current network info is kept so the retry step can put it back.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the offline message is shown as soon as the screen opens.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FragmentActivity player = open(0, PLAYLIST);
        assertEquals("You are offline. Connect to the internet to listen.", AppHost.visibleTexts(player).get(0));

        // Restoring the network and tapping Retry checks again; with no token stored, this leads
        // to SpotifyLoginFragment, as in the first test.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        AppHost.tap("Retry");
        shadowMainLooper().idle();
        assertTrue(content(player) instanceof SpotifyLoginFragment);
    }

    @Test
    public void aSpotifyPlayerLeftBeforeItIsReadyIgnoresItsLateCallbacksAndPlaysANewUriWhenStartedAgain() {
        mUser.setSpotifyToken("spotify-token");
        // Uses SpotifyAudioPlayer directly with a listener that ignores every callback, so only
        // the player's own state decides the outcome.
        SpotifyAudioPlayer spotify = new SpotifyAudioPlayer();
        FestAudioPlayer.AudioPlayerListener listener = new FestAudioPlayer.AudioPlayerListener() {
            public void onInitialized() {}
            public void onLoginError() {}
            public void onSongEnd() {}
            public void onPermissionError(String message) {}
        };
        spotify.initializePlayer(AppHost.app(), listener);
        spotify.destroy();
        shadowMainLooper().idle();
        // A login failure arriving after destroy belongs to the player that was left; the test
        // expects it to be ignored, so the next initializePlayer works.
        spotify.onLoginFailed(Error.kSpErrorLoginBadCredentials);

        spotify.initializePlayer(AppHost.app(), listener);
        shadowMainLooper().idle();
        // Play, destroy and re-initialize before the next play: the second URI must be the one
        // that plays.
        spotify.play(PLAYLIST);
        spotify.destroy();
        spotify.initializePlayer(AppHost.app(), listener);
        shadowMainLooper().idle();
        spotify.play("spotify:playlist:forest-stage-chill");
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        // After one second of looper time the position must be past zero, so the new URI is really
        // playing.
        assertTrue(spotify.getCurrentPosition() > 0);
    }

    /**
     * Starts the activity with both extras and idles the main looper, so the first fragment is in
     * place before the caller inspects it.
     */
    private static FragmentActivity open(int type, String data) {
        FragmentActivity activity = (FragmentActivity) AppHost.start(new Intent(AppHost.app(), AudioPlayerActivity.class)
                .putExtra("type", type).putExtra("data", data));
        shadowMainLooper().idle();
        return activity;
    }

    private static Fragment content(FragmentActivity activity) {
        // The fragment now in R.id.content_frame, which is the screen the player activity shows.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String playPause(FragmentActivity activity) {
        // Pause while playing, Play while paused; String.valueOf turns a missing description into
        // "null".
        return String.valueOf(activity.findViewById(R.id.audio_player_playpause).getContentDescription());
    }
}
