/*
 * Tests search with the sample data of app 101: typing a query on the search screen opened from
 * the landing screen, the result tabs for artists, events and places, the per-app query history,
 * and opening a place's details from a hit. hits reads result keys for each type from the
 * activity's SearchViewModel, so results are checked whichever tab is visible. The second test
 * fills the history through SearchDatabaseHelper before the screen opens.
 */
package com.bridania.master.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.bridania.master.AppHost;
import com.bridania.master.LandingActivity;
import com.bridania.master.SampleData;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.poi.POIDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        AppHost.pointAppAtStubServer();
        PreferencesFactory.getGlobalPreferences().putActiveAppId(101);
        SampleData.load(101);
    }

    private static void awaitShown(String text) {
        // Waits for the text, then asserts it; the message lists the visible texts when it is
        // absent.
        AppHost.runUntil(() -> AppHost.visibleTexts(AppHost.current()).contains(text), 5000);
        assertTrue("no " + text + " in " + AppHost.visibleTexts(AppHost.current()), AppHost.visibleTexts(AppHost.current()).contains(text));
    }

    private static List<String> hits(Activity search, String type) {
        List<String> keys = new ArrayList<>();
        // getValue() is read straight away, so results for the type must already be posted; the
        // tests call this only after the tabs are shown.
        for (SearchResultItem item : ViewModelProviders.of((FragmentActivity) search).get(SearchViewModel.class).getResults(type).getValue()) {
            keys.add(item.getKey());
        }
        return keys;
    }

    @Test
    public void queryFindsArtistsEventsAndPoisInTheirTabsAndIsKeptInHistory() {
        AppHost.start(new Intent(AppHost.app(), LandingActivity.class));
        AppHost.tap("Search");
        AppHost.follow();
        Activity search = AppHost.current();
        assertEquals(SearchActivity.class, search.getClass());
        // "LA" matches regardless of case: one artist, two events and one place.
        AppHost.type("Search", "LA");
        awaitShown("Places");
        assertEquals(Arrays.asList("Artists", "Events", "Places").toString(),
                AppHost.visibleTexts(search).subList(1, 4).toString());
        assertEquals(Arrays.asList("The Lanterns"), hits(search, "ARTIST"));
        assertEquals(Arrays.asList("The Lanterns", "The Lanterns & Friends"), hits(search, "EVENT"));
        assertEquals(Arrays.asList("Lakeside Bar"), hits(search, "POI"));
        // The typed query is kept as the only history entry of app 101.
        assertEquals(Arrays.asList("LA"), new SearchDatabaseHelper(search).getHistory(101));

        AppHost.tap("Lakeside Bar");
        AppHost.follow();
        assertEquals(POIDetailActivity.class, AppHost.current().getClass());
        // Tapping the place opens its detail screen with poi_id 3.
        assertEquals(3, AppHost.current().getIntent().getLongExtra("poi_id", 0));
    }

    @Test
    public void historyListsThePastQueriesOnceTheLatestFirstAndATapSearchesAgain() {
        SearchDatabaseHelper helper = new SearchDatabaseHelper(AppHost.app());
        // After tide, lanterns and tide again, app 101 shows each query once with the latest
        // first, giving tide then lanterns; the app 102 entry is not shown.
        helper.addHistoryEntry("tide", 101);
        helper.addHistoryEntry("lanterns", 101);
        helper.addHistoryEntry("tide", 101);
        helper.addHistoryEntry("other festival", 102);
        Activity search = AppHost.start(new Intent(AppHost.app(), SearchActivity.class));
        awaitShown("tide");
        assertEquals(Arrays.asList("tide", "lanterns"), AppHost.visibleTexts(search));

        // Tapping a history entry runs it as a query and moves it to the front, giving lanterns
        // then tide.
        AppHost.tap("lanterns");
        awaitShown("Events");
        assertEquals(Arrays.asList("The Lanterns"), hits(search, "ARTIST"));
        assertEquals(Arrays.asList("The Lanterns", "The Lanterns & Friends"), hits(search, "EVENT"));
        assertEquals(Arrays.asList("lanterns", "tide"), helper.getHistory(101));
    }
}
