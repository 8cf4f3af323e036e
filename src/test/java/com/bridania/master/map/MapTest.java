/*
 * Robolectric tests for the festival map screens over the sample data of app 101. They cover the
 * map list, choosing a level of a multi-level map, the category and type filters, saved pins, and
 * map search. setUp turns every RxJava and RxAndroid scheduler into a trampoline, so background
 * work runs on the calling thread, and tearDown resets the plugins. Tests start MapListActivity or
 * MapActivity and idle the main looper. They then read the shown view tree through texts, find and
 * tap, and read the activity's MapViewModel or query the database directly. The test object also
 * subscribes to EventBus to capture the search selection.
 */
package com.bridania.master.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.bridania.master.R;
import com.bridania.master.SampleData;
import com.bridania.master.database.Database;
import com.bridania.master.map.basic.BasicMapFragment;
import com.bridania.master.map.maplist.MapListActivity;
import com.bridania.master.map.models.Pin;
import com.bridania.master.map.multilevel.MultiLevelMapFragment;
import com.bridania.master.map.parking.ParkingMapFragment;
import com.bridania.master.map.search.MapSearchAdapter;
import com.bridania.master.map.search.MapSearchResultsFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.android.gms.maps.model.LatLng;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * The database that setUp loads; tests query it directly to check what the screens stored.
     */
    private Database mDb;
    /**
     * The last selection posted while this object is registered on EventBus; it stays null until a
     * search result is tapped.
     */
    private MapSearchAdapter.MapEntitySelected mSelected;

    @Before
    public void setUp() throws Exception {
        // A trampoline runs each task on the thread that schedules it, so loads and filters finish
        // before the test's next line, and the assertions do not race background threads.
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        PreferencesFactory.getGlobalPreferences().putActiveAppId(101);
        mDb = SampleData.load(101);
    }

    @After
    public void tearDown() {
        // Resetting keeps the trampoline handlers from carrying over into other tests run in the
        // same process.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Subscribe
    public void onSelected(MapSearchAdapter.MapEntitySelected event) {
        mSelected = event;
    }

    /**
     * The map to show travels in the map_id extra; idling the main looper lets posted layout and
     * load results land before the test inspects the screen.
     */
    private static MapActivity openMap(long mapId) {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class,
                new Intent().putExtra("map_id", mapId)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static MapViewModel viewModel(Activity activity) {
        // The provider is scoped to the activity, so repeated calls for one activity return the
        // same MapViewModel.
        return ViewModelProviders.of((MapActivity) activity).get(MapViewModel.class);
    }

    /** The texts shown under the view, in layout order. */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // The walk is depth-first, with a view's own text before its children's. Texts that are
        // hidden or empty are skipped; a hidden group's children are still visited, but isShown
        // drops each of them too.
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return texts;
    }

    /** Clicks the shown view with the text, or its nearest clickable parent. */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view " + text, view);
        // The matched TextView may sit inside a clickable row, so the click goes to the first
        // clickable view up the parent chain.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling runs the work the click posted, such as fragment changes and dialogs, before the
        // next step.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the first shown TextView, depth-first in layout order, whose text equals the string
     * exactly, or null when none does.
     */
    private static View find(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void mapListListsTheSampleMapsAndARowOpensItsMap() {
        MapListActivity activity = Robolectric.buildActivity(MapListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The list must show exactly the two maps in order, and no other text may be visible in
        // its rows.
        assertEquals(Arrays.asList("Festival Grounds", "Parking"), texts(activity.findViewById(R.id.maps_recycler)));

        tap(content(activity), "Parking");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        // Tapping Parking starts MapActivity with that map's id 2 in map_id.
        assertEquals(2L, next.getLongExtra("map_id", 0));

        // ids that are no numbers fail the load, which ends the spinner
        activity = Robolectric.buildActivity(MapListActivity.class, new Intent().putExtra("maplist_ids", "abc")).setup().get();
        ShadowLooper.idleMainLooper();
        // With non-numeric ids the progress bar must be hidden once the load ends.
        assertFalse(activity.findViewById(R.id.progress_bar).isShown());
    }

    @Test
    public void multiLevelMapPicksTheFragmentByMapType() {
        // Map 2 is multi-level, and its first level shows in a ParkingMapFragment held by the
        // MultiLevelMapFragment's child manager.
        MapActivity activity = openMap(2);
        MultiLevelMapFragment levels = (MultiLevelMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(levels.getChildFragmentManager().findFragmentById(R.id.map_container) instanceof ParkingMapFragment);

        tap(content(activity), "Parking Level 1");
        // Tapping the current level name opens a dialog of levels; choosing Parking Level 2
        // replaces the nested fragment with a BasicMapFragment.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Parking Level 2");
        Fragment level = levels.getChildFragmentManager().findFragmentById(R.id.map_container);
        assertTrue(level instanceof BasicMapFragment);
        // Level 2 must leave no pins in the view model after the switch.
        assertTrue(viewModel(activity).getPinsOnMap().isEmpty());
    }

    @Test
    public void filtersListTheCategoriesAndUncheckingOneTakesItsPinsOffTheMap() {
        MapActivity activity = openMap(1);
        MapViewModel viewModel = viewModel(activity);
        List<List<Pin>> deleted = new ArrayList<>();
        // Collects every batch of pins that the view model publishes for removal.
        viewModel.getDeletePinListSubject().subscribe(deleted::add);
        // Pin keys are strings such as 0_4, and these four must be on the map before any filter
        // changes.
        assertTrue(viewModel.getPinsOnMap().containsAll(Arrays.asList("0_1", "0_4", "1_1", "2_1")));

        shadowOf(activity).clickMenuItem(R.id.map_filters);
        ShadowLooper.idleMainLooper();
        View filters = content(activity);
        assertTrue(texts(filters).containsAll(Arrays.asList("Food & Drink", "Essentials", "Saved Pins", "Stages")));
        // Food & Drink has two types on this map, so it opens its type list rather than a checkbox.
        assertTrue(find(filters, "›").isShown());

        // Essentials has a checkbox, so the tap unchecks it at once.
        tap(filters, "Essentials");
        assertFalse(viewModel.getPinsOnMap().contains("0_4"));
        // Pin 0_4 must be gone from the map and must also head the first removal batch.
        assertEquals("0_4", deleted.get(0).get(0).getKey());
        // A new MapViewModel reads the categories of map 1 from the database, so an unchecked
        // second entry shows the choice was stored and not only held in memory.
        assertFalse(new MapViewModel().getMapPinCategories(mDb, 1).get(1).isChecked());
    }

    @Test
    public void typesScreenHidesAType() {
        MapActivity activity = openMap(1);
        shadowOf(activity).clickMenuItem(R.id.map_filters);
        ShadowLooper.idleMainLooper();
        // Food & Drink has two types on this map, so the tap opens its type list.
        tap(content(activity), "Food & Drink");
        assertTrue(texts(content(activity)).containsAll(Arrays.asList("Vendors", "Bars")));

        tap(content(activity), "Bars");
        List<String> pins = viewModel(activity).getPinsOnMap();
        assertFalse(pins.contains("0_3"));
        assertTrue(pins.contains("0_1"));
        // Hiding Bars takes pin 0_3 off the map while 0_1 stays. The type list of map 1 and
        // category 1, read fresh from the database, must then show the second type unchecked.
        assertFalse(new MapViewModel().getMapPinTypes(mDb, 1, 1).get(1).isChecked());
    }

    /**
     * Returns the saved pin's name read from SavedPin, or null when no row has that id; the cursor
     * is closed in finally even if reading throws.
     */
    private static String savedPinName(Database db, long id) {
        Cursor cursor = db.rawQuery("SELECT Name FROM SavedPin WHERE SavedPinId = ?", new String[]{String.valueOf(id)});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Types the name into the name field of the latest dialog and then taps the button with the
     * given label.
     */
    private static void enter(String name, String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_name_input)).setText(name);
        tap(dialog.getWindow().getDecorView(), button);
    }

    @Test
    public void savedPinIsSavedRenamedAndDeleted() {
        MapActivity activity = openMap(1);
        BaseFestMapFragment map = (BaseFestMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Opens the create dialog for a fixed position on map 1.
        map.showCreateSavedPinDialog(new LatLng(52.041, -1.2));
        enter("Meeting point", "Save");
        Pin pin = null;
        // The new pin is found among the view model's markers by name. If several match, the last
        // one seen wins, and if none does, pin stays null.
        for (Pin onMap : viewModel(activity).getMarkerMap().values()) {
            pin = "Meeting point".equals(onMap.getName()) ? onMap : pin;
        }
        // The pin's entity id is its SavedPin row id, so the stored name can be read back from the
        // database.
        assertEquals("Meeting point", savedPinName(mDb, pin.getEntityId()));

        map.showEditNameDialog(pin);
        enter("Gate B", "Save");
        assertEquals("Gate B", savedPinName(mDb, pin.getEntityId()));

        map.showDeleteCustomPinDialog(pin);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        assertEquals(null, savedPinName(mDb, pin.getEntityId()));
        // Deleting must remove both the database row and the pin's key from the map.
        assertFalse(viewModel(activity).getPinsOnMap().contains(pin.getKey()));

        // Parking Level 2 has no saved pin category, so its pins have no colour
        activity = openMap(4);
        map = (BaseFestMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        map.showCreateSavedPinDialog(new LatLng(52.038, -1.2));
        enter("Car", "Save");
        for (Pin onMap : viewModel(activity).getMarkerMap().values()) {
            pin = "Car".equals(onMap.getName()) ? onMap : pin;
        }
        map.showSavedPinDialog(pin);
        // The saved pin dialog must still show the pin's name even though the pin has no colour.
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Car").isShown());
        map.showDeleteCustomPinDialog(pin);
    }

    @Test
    public void mapSearchFindsAPoiAndAStageAndPostsTheSelection() {
        MapActivity activity = openMap(1);
        // Registering before the search lets the selection posted by the results reach onSelected.
        EventBus.getDefault().register(this);
        activity.findViewById(R.id.search_button).performClick();
        ShadowLooper.idleMainLooper();
        SearchView search = activity.findViewById(R.id.search_view);

        // Submitting the query runs the search, and the results appear under their category
        // heading.
        search.setQuery("forest", true);
        ShadowLooper.idleMainLooper();
        assertTrue(texts(content(activity)).containsAll(Arrays.asList("Stages", "Forest Stage")));

        search.setQuery("taco", true);
        ShadowLooper.idleMainLooper();
        assertTrue(texts(content(activity)).contains("Food & Drink"));
        tap(content(activity), "Taco Stand");
        // @Subscribe defaults to delivery on the posting thread, so mSelected is already set and
        // the test can unregister before asserting.
        EventBus.getDefault().unregister(this);
        assertEquals("POI", mSelected.searchResultItem.getType());
        // Taco Stand must be selected as a POI with entity id 1.
        assertEquals(1L, mSelected.searchResultItem.getEntityId());

        // closing the search takes its result pages with it
        activity.getSupportFragmentManager().popBackStackImmediate();
        // No MapSearchResultsFragment may remain after the pop.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof MapSearchResultsFragment);
        }
    }
}
