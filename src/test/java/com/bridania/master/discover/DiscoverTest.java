/*
 * Tests the Discover landing screen, which the app uses when LaunchMode is DISCOVER. Before each
 * test, the settings come from settings-discover.json and sample data 101 is loaded. The
 * qualifiers give every test a 360 by 1400 dp screen. openDiscover starts the landing class from
 * LaunchManager and waits for the list to fill. Tests then tap tiles and read the intents recorded
 * by the shadow application. They also check the downloaded sponsor image, the play buttons on
 * artist tiles and the countdown shown before the festival starts.
 */
package com.bridania.master.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.LandingActivityTest;
import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.SampleData;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.TimeUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class DiscoverTest {

    @Before
    public void loadSampleFestival() throws Exception {
        AppHost.pointAppAtStubServer();
        // ActiveAppId and LaunchMode must be set before openDiscover asks LaunchManager for the
        // landing class.
        AppHost.putSetting("global", "ActiveAppId", "101");
        AppHost.putSetting(GlobalPreferences.BUILD_CONFIG, "LaunchMode", "DISCOVER");
        // Stores the Discover-specific settings file as the active app's settings before the
        // sample data is loaded.
        PreferencesFactory.getActiveAppPreferences().storeSettings(
                new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/101/settings-discover.json")))));
        SampleData.load(101);
    }

    private static DiscoverMultiActivityV3 openDiscover() {
        // The cast holds only if LaunchMode DISCOVER makes getLandingClass return
        // DiscoverMultiActivityV3.
        DiscoverMultiActivityV3 discover = (DiscoverMultiActivityV3) AppHost.start(
                new Intent(AppHost.app(), LaunchManager.getLandingClass(AppHost.app())));
        // Waits up to 5000 ms for an artist name to show; it is used as the sign that the featured
        // list has loaded.
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(discover).contains("DJ Solstice"), 5000));
        return discover;
    }

    private static Intent tap(String text) {
        assertTrue(AppHost.tap(text));
        // getNextStartedActivity takes the oldest recorded intent off the shadow's queue, so each
        // tap reads the intent it started, or null if none.
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    @Test
    public void listsTheFeaturedItemsAndOpensTheirDetails() {
        // containsAll ignores order and only checks that every featured title is visible.
        assertTrue(AppHost.visibleTexts(openDiscover()).containsAll(
                List.of("Gates open at noon", "Green Curry Co.", "Taco Stand", "Lakeside Bar", "Neon Tide", "DJ Solstice")));

        Intent news = tap("Gates open at noon");
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(2, news.getLongExtra("news_id", 0));
        Intent poi = tap("Taco Stand");
        assertEquals(POIDetailActivity.class.getName(), poi.getComponent().getClassName());
        assertEquals(1, poi.getLongExtra("poi_id", 0));
        assertEquals(ArtistDetailActivity.class.getName(), tap("DJ Solstice").getComponent().getClassName());
    }

    /**
     * The play button of the tile showing the text.
     */
    private static View playButton(DiscoverMultiActivityV3 discover, String text) {
        // Goes from the tile's text view up to its parent and searches there, so the play button
        // must sit under the same parent as the text.
        return ((View) LandingActivityTest.find(discover.getWindow().getDecorView(), text).getParent())
                .findViewById(R.id.discover_play_button);
    }

    @Test
    public void theSponsorImageIsDownloadedFromTheFestivalsAssetsHost() {
        ImageView sponsor = openDiscover().findViewById(R.id.sponsor_fragment_image);
        // Polls until the image view holds a 320 px wide bitmap, the width used here to recognise
        // the downloaded sponsor image.
        assertTrue(AppHost.runUntil(() -> ((BitmapDrawable) sponsor.getDrawable()).getBitmap().getWidth() == 320, 5000));
        // The download is also saved as sponsor_image.png in the app's files directory.
        assertTrue(new File(AppHost.app().getFilesDir(), "sponsor_image.png").exists());
    }

    @Test
    public void artistsWithSoundcloudTracksGetAPlayButton() {
        DiscoverMultiActivityV3 discover = openDiscover();
        assertTrue(AppHost.runUntil(() -> playButton(discover, "Neon Tide").isShown(), 5000));
        // Checked after the Neon Tide button shows, so the list is loaded when DJ Solstice is
        // found to have no visible button.
        assertFalse(playButton(discover, "DJ Solstice").isShown());

        playButton(discover, "Neon Tide").performClick();
        Intent player = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player gets type 1 and the artist's track URL in the data extra.
        assertEquals(1, player.getIntExtra("type", 0));
        assertEquals("https://soundcloud.example/neontide", player.getStringExtra("data"));
    }

    @Test
    public void countdownShowsBeforeTheFestivalOnly() throws Exception {
        View flipper = openDiscover().findViewById(R.id.countdown_view_flipper);
        // With the schedule from the sample data, the countdown flipper stays hidden.
        assertFalse(flipper.isShown());

        // Puts the first day 2 days and 3900 s (1 h 5 min) ahead: 2 × 86400 + 3900 = 176700 s from
        // now in festival time.
        long start = TimeUtils.getCurrentUserTimeAsFestivalTime() + 2 * 86400 + 3900;
        // Persists two schedule days, the second starting exactly one day after the first.
        SampleData.persist(101, "{\"ScheduleDays\":[{\"ScheduleDayId\":1,\"ScheduleDayStart\":" + start
                + "},{\"ScheduleDayId\":2,\"ScheduleDayStart\":" + (start + 86400) + "}]}");
        DiscoverMultiActivityV3 discover = openDiscover();
        TextView time = discover.findViewById(R.id.countdown_time);
        // Seconds pass between computing start and reading the text, so the pattern allows 01:00
        // to 01:05 after "2 days".
        assertTrue(AppHost.runUntil(() -> time.getText().toString().matches("2 days 01:0[0-5]:\\d\\d"), 3000));
        assertTrue(time.isShown());
    }
}
