/*
 * Tests the retail point-of-interest screens with the sample data of app 101: the food list
 * reached from the landing screen, its A to Z order and sub-type filter, marking a favourite, and
 * the detail screen with its reviews. The helpers wait for a text before tapping it and follow the
 * activity a tap starts. They also find the list fragments inside the tab activity by type and
 * read POI names out of the list adapter. Each test loads the sample data itself before opening
 * any screen.
 */
package com.bridania.master.retail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;

import com.bridania.master.AppHost;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.SampleData;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.POI;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.retail.poi.POIFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RetailTest {

    @Before
    public void setUp() throws Exception {
        AppHost.pointAppAtStubServer();
        PreferencesFactory.getGlobalPreferences().putActiveAppId(101);
    }

    /**
     * Taps the text once the screen on top shows it.
     */
    private static void tap(String text) {
        // Waiting first keeps a screen that is still loading from failing the tap; the assertion
        // message lists the visible texts when the text was never found.
        AppHost.runUntil(() -> AppHost.visibleTexts(AppHost.current()).contains(text), 3000);
        assertTrue("no " + text + " in " + AppHost.visibleTexts(AppHost.current()), AppHost.tap(text));
    }

    private static Activity tapAndFollow(String text) {
        tap(text);
        // Follows the activity the tap started and returns whichever activity is now on top.
        AppHost.follow();
        return AppHost.current();
    }

    /**
     * The names of the POI rows the fragment's list shows (separators left out).
     */
    private static List<String> shownPois(POIFragment fragment) {
        // The adapter is only present once loading finishes, so it is awaited before its rows are
        // read; names are collected in adapter order.
        AppHost.runUntil(() -> fragment.getListAdapter() != null, 5000);
        ListAdapter adapter = fragment.getListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof POI) {
                names.add(((POI) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    /**
     * The tab screen's first page of the type (the food list, the favourites).
     */
    private static <T> T page(Activity tabs, Class<T> type) {
        // The condition never holds, so this only lets a short time pass before the attached
        // fragments are searched; the first one of the type is returned, or null when none
        // matches.
        AppHost.runUntil(() -> false, 300);
        for (Object fragment : ((FragmentActivity) tabs).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static POIFragment foodList(Activity tabs) {
        return page(tabs, POIFragment.class);
    }

    @Test
    public void foodListShowsItsPoisFromAToZAndTheSubTypeFilterNarrowsIt() throws Exception {
        SampleData.load(101);
        AppHost.start(new Intent(AppHost.app(), LandingActivity.class));
        Activity tabs = tapAndFollow("Food & Drink");
        assertEquals(ConfigurableRetailTabActivity.class, tabs.getClass());
        // The three sample POIs in A to Z order.
        assertEquals(Arrays.asList("Green Curry Co.", "Lakeside Bar", "Taco Stand"), shownPois(foodList(tabs)));

        // Choosing Vegan in the filter leaves only Green Curry Co.
        tap("Filter: All");
        tap("Vegan");
        assertEquals(Arrays.asList("Green Curry Co."), shownPois(foodList(tabs)));

        // A leading "the " is left out of the order
        POIFragment fragment = new POIFragment();
        List<POI> pois = new ArrayList<>();
        for (String name : new String[]{"Hot Dogs", "The Grill", "Cafe"}) {
            POI poi = new POI();
            poi.setName(name);
            pois.add(poi);
        }
        // Sorts the list in place: "The Grill" is ordered as "Grill", so it falls between Cafe and
        // Hot Dogs.
        fragment.sortPoisAZ(pois);
        assertEquals(Arrays.asList("Cafe", "The Grill", "Hot Dogs"), Arrays.asList(pois.get(0).getName(), pois.get(1).getName(), pois.get(2).getName()));
    }

    @Test
    public void favoritePoiIsMarkedInTheDatabaseAndShownInFavorites() throws Exception {
        SampleData.load(101);
        AppHost.start(new Intent(AppHost.app(), LandingActivity.class));
        Activity tabs = tapAndFollow("Food & Drink");
        shownPois(foodList(tabs));
        // the first row's box: Green Curry Co.
        AppHost.runUntil(() -> AppHost.tap("Favorite"), 3000);
        // Favouriting POI 2 marks it as favourited and also as dirty in the app database.
        assertEquals(Arrays.asList(2L), POI.getAllMapPinItemIdsFavorited(DatabaseFactory.getAppDatabase()));
        assertEquals(Arrays.asList(2L), POI.getAllDirtyMapPinItemIds(DatabaseFactory.getAppDatabase()));

        // The Favorites tab then lists exactly that one POI, with item id 2.
        tap("Favorites");
        POIFavoritesFragment favorites = page(tabs, POIFavoritesFragment.class);
        assertEquals(1, favorites.getListAdapter().getCount());
        assertEquals(2, favorites.getListAdapter().getItemId(0));
    }

    @Test
    public void poiDetailShowsTheSamplePoiAndAWrittenReview() throws Exception {
        SampleData.load(101);
        // Opens POI 1 directly by its poi_id extra. The first ten texts are the name, category
        // path, favourite box, description, actions, rating summary, one review and the write
        // button, in that order.
        AppHost.start(new Intent(AppHost.app(), POIDetailActivity.class).putExtra("poi_id", 1L));
        List<String> texts = AppHost.visibleTexts(AppHost.current());
        assertEquals(Arrays.asList("Taco Stand", "Food & Drink · Vendors", "Favorite", "Tacos and horchata.", "Show on map", "Website",
                "Reviews", "★★★★★  12 reviews", "★★★★★  Best tacos\nQuick and tasty.", "Write a review"), texts.subList(0, 10));

        tap("Write a review");
        // The review dialog may not be showing yet, so the test waits for it before setting the
        // rating and the text.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null, 2000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.review_rating)).setRating(3);
        ((EditText) dialog.findViewById(R.id.review_text)).setText("Long queue.");
        // Sending a 3-star review adds it to the list, drawn as three filled and two empty stars
        // above its text.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(() -> AppHost.visibleTexts(AppHost.current()).contains("★★★☆☆\nLong queue."), 2000);
        assertTrue(AppHost.visibleTexts(AppHost.current()).toString(), AppHost.visibleTexts(AppHost.current()).contains("★★★☆☆\nLong queue."));
    }
}
