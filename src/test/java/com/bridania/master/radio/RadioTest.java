/*
 * Tests the radio screen. RadioInfoUrl points at a now-playing document under /files/101/radio/,
 * the test taps play/pause, and the title, artist and album views and the player's history are
 * checked as that document is polled. The RadioParseMode build setting chooses how the document is
 * read (DEFAULT, OSL, IHEART or NONE). Tests change the URL and the mode while the stream plays to
 * see the screen follow, and change them after pausing to see polling stop. setUp stores the
 * stream URL and the sharing flag for app 101, and tearDown stops the radio on the player from
 * getInstance.
 */
package com.bridania.master.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.R;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    /**
     * Base URL of the radio documents, ending in a slash so openRadio can append a file name.
     */
    private String mFiles;
    private AudioPlayer mPlayer;

    @Before
    public void setUp() throws Exception {
        mFiles = AppHost.pointAppAtStubServer().getUrl() + "/files/101/radio/";
        PreferencesFactory.getGlobalPreferences().putActiveAppId(101);
        AppHost.putSetting("app_101", "RadioStreamUrl", "https://stream.festival-app.example/live.mp3");
        AppHost.putSetting("app_101", "RadioSharingEnabled", "true");
        mPlayer = AudioPlayer.getInstance(AppHost.app());
    }

    @After
    public void tearDown() {
        mPlayer.stopRadio();
    }

    @Test
    public void theRadioPlaysPollsTheSongOnAirSharesItAndStopsPollingWithTheStream() {
        Activity radio = openRadio("nowplaying.xml");
        // Playing starts at once; the poll then fills in the title read from nowplaying.xml.
        AppHost.tap("Play or pause the radio");
        assertTrue(mPlayer.isRadioPlaying());
        assertTrue(AppHost.runUntil(() -> shown(radio, R.id.radio_title).equals("Midnight Ferry"), 10000));
        // The condition never holds, so this only lets a second pass; polling the same song again
        // must not add a second history entry.
        AppHost.runUntil(() -> false, 1000);
        assertEquals(1, mPlayer.getHistory().size());

        // Share starts a chooser whose wrapped intent carries the song and artist in EXTRA_TEXT.
        shadowOf(radio).clickMenuItem(R.id.menu_share);
        Intent chooser = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("Listening to Midnight Ferry by Neon Tide on the festival radio",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // Changing the URL and parse mode while playing makes the next poll show the new song and
        // add it, so the history grows to two entries.
        AppHost.putSetting("app_101", "RadioInfoUrl", mFiles + "osl.xml");
        AppHost.putSetting(GlobalPreferences.BUILD_CONFIG, "RadioParseMode", "OSL");
        assertTrue(AppHost.runUntil(() -> shown(radio, R.id.radio_title).equals("Lantern Walk"), 10000));
        assertEquals(2, mPlayer.getHistory().size());

        // After the pause tap, polling stops: even with a new document and mode, Still Water never
        // appears as the first history entry within the wait.
        AppHost.tap("Play or pause the radio");
        assertFalse(mPlayer.isRadioPlaying());
        AppHost.runUntil(() -> false, 1000);
        AppHost.putSetting("app_101", "RadioInfoUrl", mFiles + "iheart.json");
        AppHost.putSetting(GlobalPreferences.BUILD_CONFIG, "RadioParseMode", "IHEART");
        assertFalse(AppHost.runUntil(() -> !mPlayer.getHistory().isEmpty()
                && mPlayer.getHistory().get(0).song.equals("Still Water"), 2000));
    }

    @Test
    public void eachParseModeReadsItsNowPlayingDocumentIntoTheScreenAndTheHistory() {
        // Each row gives the parse mode, the document file, then the expected title, artist and
        // album; the artist is expected in capitals for every mode.
        String[][] documents = {{"DEFAULT", "nowplaying.xml", "Midnight Ferry", "NEON TIDE", "Harbour Lights"},
                {"OSL", "osl.xml", "Lantern Walk", "THE LANTERNS", "Evening Songs"},
                {"IHEART", "iheart.json", "Still Water", "MARTA VALE", "Quiet Shore"}};
        for (String[] document : documents) {
            AppHost.putSetting(GlobalPreferences.BUILD_CONFIG, "RadioParseMode", document[0]);
            Activity radio = openRadio(document[1]);
            // Play, wait for the title, check the other fields, then tap again to stop before the
            // next mode is tried.
            AppHost.tap("Play or pause the radio");
            assertTrue(document[0], AppHost.runUntil(() -> shown(radio, R.id.radio_title).equals(document[2]), 10000));
            assertEquals(document[3], shown(radio, R.id.radio_artist));
            assertEquals(document[4], shown(radio, R.id.radio_album));
            // The first history entry is the song just read from this row's document.
            assertEquals(document[2], mPlayer.getHistory().get(0).song);
            AppHost.tap("Play or pause the radio");
        }
    }

    @Test
    public void pollingGoesOnAfterAFailedDownloadAndLeavesAnUnchangedSongAsShown() {
        // A missing document leaves the title empty but does not stop polling; once the URL names
        // a real document, its song appears.
        Activity radio = openRadio("missing.xml");
        AppHost.tap("Play or pause the radio");
        assertTrue(AppHost.runUntil(() -> shown(radio, R.id.radio_title).isEmpty(), 10000));
        AppHost.putSetting("app_101", "RadioInfoUrl", mFiles + "nowplaying.xml");
        assertTrue(AppHost.runUntil(() -> shown(radio, R.id.radio_title).equals("Midnight Ferry"), 10000));
        // The title's CharSequence is kept and compared by identity after two more seconds, so an
        // unchanged song must not set the view's text again.
        CharSequence title = ((TextView) radio.findViewById(R.id.radio_title)).getText();
        AppHost.runUntil(() -> false, 2000);
        assertSame(title, ((TextView) radio.findViewById(R.id.radio_title)).getText());
    }

    @Test
    public void withoutParsingTheRadioScreenOpensAgainWhileTheRadioPlays() {
        // With parse mode NONE, opening the radio screen a second time while playing must leave
        // the stream playing.
        AppHost.putSetting(GlobalPreferences.BUILD_CONFIG, "RadioParseMode", "NONE");
        openRadio("nowplaying.xml");
        AppHost.tap("Play or pause the radio");
        openRadio("nowplaying.xml");
        assertTrue(mPlayer.isRadioPlaying());
    }

    private Activity openRadio(String document) {
        // RadioInfoUrl is set before the activity starts, so the screen polls this document.
        AppHost.putSetting("app_101", "RadioInfoUrl", mFiles + document);
        return AppHost.start(new Intent(AppHost.app(), RadioActivity.class));
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
