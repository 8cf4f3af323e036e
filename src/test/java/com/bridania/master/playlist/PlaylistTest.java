/*
 * Opens Playlists from the landing screen against the stub server and taps the row titled Forest
 * Stage Chill once the list has loaded. It then checks that AudioPlayerActivity starts with type 0
 * and with the row's URI as its data extra.
 */
package com.bridania.master.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridania.master.AppHost;
import com.bridania.master.LandingActivity;
import com.bridania.master.radio.AudioPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    @Test
    public void aRowOpensTheAudioPlayerWithItsUri() throws Exception {
        AppHost.pointAppAtStubServer();
        AppHost.putSetting("global", "ActiveAppId", "101");
        AppHost.start(LandingActivity.createIntent(AppHost.app()));
        assertTrue(AppHost.tap("Playlists"));
        AppHost.follow();
        // runUntil retries the tap until the row appears, because the list loads asynchronously.
        assertTrue(AppHost.runUntil(() -> AppHost.tap("Forest Stage Chill"), 5000));
        AppHost.follow();

        assertEquals(AudioPlayerActivity.class, AppHost.current().getClass());
        assertEquals(0, AppHost.current().getIntent().getIntExtra("type", -1));
        assertEquals("spotify:playlist:bridaniaforestchill", AppHost.current().getIntent().getStringExtra("data"));
    }
}
