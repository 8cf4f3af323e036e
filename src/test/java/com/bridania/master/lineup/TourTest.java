/*
 * Robolectric tests that drive the tour lineup screens over the sample data for app 102. They
 * cover the lineup list with its category filter and name search, the performer detail with
 * upcoming and past dates, the view-all list, and the event detail. Before each test, setUp
 * selects app 102 in FEST_TOUR mode and loads its data. A test then either taps through from the
 * landing screen or starts a lineup activity directly. The LineupTest helpers open screens by
 * tapping a text and check which texts are shown, and performers reads the row count of the
 * participants grid.
 */
package com.bridania.master.lineup;

import static com.bridania.master.lineup.LineupTest.assertShows;
import static com.bridania.master.lineup.LineupTest.tapAndOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.AppHost;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.SampleData;
import com.bridania.master.lineup.artist.TourPerformerDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.event.TourEventViewAllActivity;
import com.bridania.master.lineup.lineup.TourCoreLineupActivity;
import com.bridania.master.lineup.lineup.TourLineupFragment;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TourTest {

    /**
     * The mode setting and the active app id are set before SampleData.load, so every screen
     * started later reads app 102 in FEST_TOUR mode.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.pointAppAtStubServer();
        AppHost.putSetting("build_config", "AppMode", "FEST_TOUR");
        PreferencesFactory.getGlobalPreferences().putActiveAppId(102);
        SampleData.load(102);
    }

    /**
     * Returns -1 while the grid has no adapter, so assertEquals(1, performers(...)) fails with a
     * wrong count rather than a NullPointerException.
     */
    private static int performers(Activity lineup) {
        RecyclerView grid = lineup.findViewById(R.id.participants_recycler);
        return grid.getAdapter() == null ? -1 : grid.getAdapter().getItemCount();
    }

    @Test
    public void tourLineupListsThePerformersAndFiltersThemByCategoryAndName() {
        AppHost.start(new Intent(AppHost.app(), LandingActivity.class));
        Activity lineup = tapAndOpen("Tour Lineup");
        assertEquals(TourCoreLineupActivity.class, lineup.getClass());
        assertShows("Filter: All", "Ada Quay", "Brass Harbour", "The Northern Lights");

        AppHost.tap("Filter: All");
        // The choice may not be on screen at once, so runUntil repeats the tap until it reports
        // success or 3000 ms pass.
        AppHost.runUntil(() -> AppHost.tap("Acoustic"), 3000);
        assertShows("Filter: Acoustic", "Ada Quay");
        // Only Ada Quay of the three performers is in Acoustic, so the grid holds exactly one row.
        assertEquals(1, performers(lineup));

        AppHost.tap("Filter: Acoustic");
        // The filter goes back to All before searching, so the result below depends on the name
        // query alone.
        AppHost.runUntil(() -> AppHost.tap("All"), 3000);
        ((SearchView) lineup.findViewById(R.id.search_view)).setQuery("NORTH", false);
        // The upper-case query NORTH still finds The Northern Lights, so the search is expected to
        // ignore case, and the count of 1 shows that the other two performers are filtered out.
        assertShows("The Northern Lights");
        assertEquals(1, performers(lineup));
    }

    @Test
    public void tourLineupWithoutArgumentsListsThePerformers() {
        // The activity starts with no extras, and the test installs a fresh TourLineupFragment
        // itself; commitNow applies the replace synchronously, so assertShows sees the fragment's
        // rows.
        Activity lineup = AppHost.start(new Intent(AppHost.app(), TourCoreLineupActivity.class));
        ((TourCoreLineupActivity) lineup).getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, TourLineupFragment.newInstance()).commitNow();
        assertShows("Ada Quay", "Brass Harbour", "The Northern Lights");
    }

    @Test
    public void performerScreensCloseWhenThePerformerFailsToLoad() {
        // Id 999 is expected not to resolve to a performer, and the view-all screen gets no extras
        // at all; in both cases the activity must finish at once instead of staying open empty.
        assertTrue(AppHost.start(new Intent(AppHost.app(), TourPerformerDetailActivity.class)
                .putExtra("OPEN_ARTIST_BY_ID", 999L)).isFinishing());
        assertTrue(AppHost.start(new Intent(AppHost.app(), TourEventViewAllActivity.class)).isFinishing());
    }

    @Test
    public void performerDetailSplitsFutureAndPastDatesAndViewAllListsThemAll() {
        AppHost.start(new Intent(AppHost.app(), TourCoreLineupActivity.class));
        assertShows("The Northern Lights");
        tapAndOpen("The Northern Lights");
        assertShows("The Northern Lights", "The Northern Lights - Bridford", "The Northern Lights - Kingsmere", "View all");
        // The detail lists only the upcoming dates, Bridford and Kingsmere; the past Ostby date
        // must stay hidden until View all is opened.
        assertTrue(!AppHost.visibleTexts(AppHost.current()).contains("The Northern Lights - Ostby"));

        Activity all = tapAndOpen("View all");
        assertEquals(TourEventViewAllActivity.class, all.getClass());
        // View all lists the upcoming dates first and then the past ones under a Past dates
        // heading.
        assertShows("The Northern Lights - Bridford", "The Northern Lights - Kingsmere", "Past dates", "The Northern Lights - Ostby");
    }

    @Test
    public void performerWithOnlyPastDatesOffersThem() {
        AppHost.start(new Intent(AppHost.app(), TourCoreLineupActivity.class));
        assertShows("Brass Harbour");
        tapAndOpen("Brass Harbour");
        // With no upcoming dates, the detail shows a notice and offers the past dates under their
        // own label.
        assertShows("No upcoming dates.", "View past dates");
    }

    @Test
    public void eventRowOpensTheTourEventDetail() {
        AppHost.start(new Intent(AppHost.app(), TourCoreLineupActivity.class));
        assertShows("Ada Quay");
        tapAndOpen("Ada Quay");
        Activity event = tapAndOpen("Ada Quay - Acoustic Night");
        assertEquals(TourEventDetailActivity.class, event.getClass());
        // The event is opened by its id 2104 in SHOW_SPECIFIC_EVENT; the default of -1 makes a
        // missing extra fail the check.
        assertEquals(2104, event.getIntent().getLongExtra("SHOW_SPECIFIC_EVENT", -1));
        assertShows("Ada Quay - Acoustic Night", "The Vault, Kingsmere");
    }
}
