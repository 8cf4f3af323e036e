/*
 * Tests the lineup screens against sample data 101 and settings-lineup.json, which setUp loads
 * after pointing the app at the StubServer. Most tests start a screen and compare its visible
 * texts in order through assertShows. Others open the next screen with tapAndOpen. Some call
 * LineupFragment.loadLineup, WhenFragment.LoadDataTask and ScheduleUtils directly to check
 * filtering, search and schedule sync. Settings are changed per test with AppHost.putSetting on
 * the app_101 and build_config files.
 */
package com.bridania.master.lineup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bridania.master.AppHost;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.SampleData;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventTypeListActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.lineup.partner.PartnersActivity;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.whenwhere.DaysAdapter;
import com.bridania.master.lineup.whenwhere.WhenFragment;
import com.bridania.master.model.Artist;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.userdb.SelectedCategory;
import com.bridania.master.database.DatabaseFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LineupTest {

    @Before
    public void setUp() throws Exception {
        AppHost.pointAppAtStubServer();
        PreferencesFactory.getGlobalPreferences().putActiveAppId(101);
        // Sample data is loaded before the lineup settings are stored; every test works on this
        // festival's artists and events.
        SampleData.load(101);
        PreferencesFactory.getActiveAppPreferences().storeSettings(new JSONObject(
                new String(Files.readAllBytes(Paths.get("stubs/data/101/settings-lineup.json")))));
    }

    /**
     * Runs the app until the screen on top shows the texts in that order.
     */
    static void assertShows(String... texts) {
        // The wait's result is ignored; the assertion after it gives the visible texts as its
        // failure message.
        AppHost.runUntil(() -> shows(texts), 5000);
        assertTrue(AppHost.visibleTexts(AppHost.current()) + " lacks " + Arrays.toString(texts), shows(texts));
    }

    private static boolean shows(String... texts) {
        List<String> shown = AppHost.visibleTexts(AppHost.current());
        int from = 0;
        for (String text : texts) {
            // For shown [A, B, C] and texts B, C: B is at 1, so from becomes 2; C is at 0 in the
            // sublist from 2, so from becomes 3.
            from = shown.subList(from, shown.size()).indexOf(text) + from + 1;
            // If indexOf gives -1 for the first text, from is -1 + 0 + 1 = 0.
            if (from == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Taps the text on the screen on top and opens the screen that starts.
     */
    static Activity tapAndOpen(String text) {
        // The failure message lists what was visible when the tap found no such text.
        assertTrue("no " + text + " in " + AppHost.visibleTexts(AppHost.current()), AppHost.tap(text));
        // Waits up to 3000 ms for the intent the tap started and then starts it, returning the new
        // screen.
        return AppHost.start(AppHost.awaitStartedActivity(3000));
    }

    @Test
    public void lineupEntryListsTheSampleArtists() {
        AppHost.start(new Intent(AppHost.app(), LandingActivity.class));
        tapAndOpen("Lineup");
        assertShows("Lineup", "Schedule", "Stages", "My Schedule", "DJ Solstice", "Marta Vale", "Neon Tide", "Paper Harbour", "The Lanterns");
    }

    @Test
    public void artistDetailShowsItsEventsAndTheStageListsItsEvents() {
        AppHost.start(ArtistDetailActivity.createArtistIntent(AppHost.app(), 1));
        // Main Stage is expected twice, once for each of the artist's events.
        assertShows("The Lanterns", "Main Stage", "The Lanterns & Friends", "Main Stage");
        Activity stage = tapAndOpen("Main Stage");
        // Opening the stage from the event row must carry stage id 1.
        assertEquals(1, stage.getIntent().getLongExtra("StageId", -1));
        assertShows("Main Stage", "The Lanterns", "DJ Solstice", "Paper Harbour", "The Lanterns & Friends");
    }

    @Test
    public void eventAddedToMyScheduleShowsInMySchedule() {
        AppHost.start(ArtistDetailActivity.createEventIntent(AppHost.app(), 2, 2));
        assertShows("Neon Tide", "Add to my schedule");
        // The button's label must change to "In my schedule" once tapped.
        AppHost.tap("Add to my schedule");
        assertShows("In my schedule");

        AppHost.start(new Intent(AppHost.app(), LandingActivity.class));
        tapAndOpen("My Schedule");
        assertShows("Neon Tide");
    }

    @Test
    public void artistDetailShowsTheArtistWhenItsEventFailsToLoadOrItsTypeHasNoColour() {
        // Every event type colour is set to an empty string before the screen opens.
        DatabaseFactory.getAppDatabase().execSQL("UPDATE EventTypes SET EventTypeColor=''");
        // The expected texts show the artist and both event rows with their buttons, even with
        // event id 999 given.
        AppHost.start(ArtistDetailActivity.createEventIntent(AppHost.app(), 1, 999));
        assertShows("The Lanterns", "The Lanterns", "Add to my schedule", "The Lanterns & Friends", "Add to my schedule");
    }

    @Test
    public void failedScheduleSyncIsToldAndTheButtonStillWorks() {
        // SyncLoggedIn makes adding an event try to sync the schedule.
        AppHost.putSetting("app_101", "SyncLoggedIn", "true");
        AppHost.start(ArtistDetailActivity.createEventIntent(AppHost.app(), 2, 2));
        assertShows("Neon Tide", "Add to my schedule");
        // The host changes only after the screen has loaded, so only the sync request goes to this
        // address.
        AppHost.putSetting("build_config", "ServerHost", "http://localhost:1");
        AppHost.tap("Add to my schedule");
        // Waits for any toast, then checks that it is the sync failure message.
        AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("Your schedule could not be synced.", ShadowToast.getTextOfLatestToast());
        // Tapping again must still switch the button back, even after the failed sync.
        AppHost.tap("In my schedule");
        assertShows("Add to my schedule");
    }

    @Test
    public void stageThatFailsToLoadStillOpens() {
        // Stage id 77 is passed as a long; the screen must open and not be finishing.
        Activity stage = AppHost.start(new Intent(AppHost.app(), StageActivity.class).putExtra("StageId", 77L));
        assertTrue(!stage.isFinishing());
    }

    @Test
    public void eventTypeListKeepsOneListWhenRecreatedAndTheUnfilteredScheduleOpens() {
        FragmentActivity list = Robolectric.buildActivity(EventTypeListActivity.class,
                EventTypeListActivity.createIntent(AppHost.app(), 1)).setup().recreate().get();
        long lists = list.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.content_frame).count();
        assertEquals(1, lists);

        // commitNow applies the replacement synchronously, so the fragment can be looked up on the
        // next line.
        list.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, WhenFragment.newInstance()).commitNow();
        WhenFragment schedule = (WhenFragment) list.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The list adapter is set only after loading, so the test waits for it before reading
        // titles.
        AppHost.runUntil(() -> schedule.getListAdapter() != null, 5000);
        assertTrue(titles(schedule.getListAdapter()).containsAll(Arrays.asList("The Lanterns", "Festival Stories with Marta Vale")));
    }

    @Test
    public void participantsOfAnEventListItsArtists() {
        AppHost.start(ArtistDetailActivity.createEventIntent(AppHost.app(), 1, 6));
        // The participants row is found by the artist names joined with " | ".
        tapAndOpen("Paper Harbour | The Lanterns");
        assertShows("Participants", "Paper Harbour", "The Lanterns");
    }

    @Test
    public void partnersEntryListsThePartnersInTheirOrder() {
        AppHost.start(new Intent(AppHost.app(), LandingActivity.class));
        Activity partners = tapAndOpen("Partners");
        assertEquals(PartnersActivity.class, partners.getClass());
        android.widget.ListView list = partners.findViewById(android.R.id.list);
        AppHost.runUntil(() -> list.getAdapter() != null, 5000);
        assertEquals(2, list.getAdapter().getCount());
        // Items are checked by id: partner 2 comes before partner 1.
        assertEquals(2, list.getAdapter().getItemId(0));
        assertEquals(1, list.getAdapter().getItemId(1));
    }

    /**
     * Items that are not EventCellData are skipped, so only event titles are collected, in adapter
     * order.
     */
    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof EventCellData) {
                titles.add(((EventCellData) adapter.getItem(i)).getEventTitle());
            }
        }
        return titles;
    }

    /**
     * Depth-first search of the view tree for a Spinner backed by DaysAdapter; returns the first
     * one found, or null.
     */
    private static Spinner daySpinner(View view) {
        if (view instanceof Spinner && ((Spinner) view).getAdapter() instanceof DaysAdapter) {
            return (Spinner) view;
        }
        // The instanceof check in the condition stops the loop before any cast for views that are
        // not ViewGroups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Spinner found = daySpinner(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void dayFilterOfTheScheduleShowsThatDaysEvents() {
        // ShowSelectedDayEvents makes the schedule show only the day chosen in its spinner.
        AppHost.putSetting("app_101", "ShowSelectedDayEvents", "true");
        // The (String) cast picks the createIntent overload that takes a String, with null as its
        // value.
        Activity lineup = AppHost.start(LineupTabActivity.createIntent(AppHost.app(), (String) null));
        AppHost.tap("Schedule");
        WhenFragment schedule = null;
        // Keeps the last WhenFragment among the activity's fragments; schedule stays null if there
        // is none.
        for (Fragment fragment : ((FragmentActivity) lineup).getSupportFragmentManager().getFragments()) {
            schedule = fragment instanceof WhenFragment ? (WhenFragment) fragment : schedule;
        }
        AppHost.runUntil(() -> daySpinner(lineup.getWindow().getDecorView()) != null, 5000);
        // With the first day chosen, these three titles are listed in this order.
        assertEquals(Arrays.asList("The Lanterns", "Neon Tide", "DJ Solstice"), titles(schedule.getListAdapter()));

        // Position 1 is the second day in the spinner's adapter.
        daySpinner(lineup.getWindow().getDecorView()).setSelection(1);
        // A local copy is needed because schedule is reassigned above and so cannot be captured by
        // the lambda.
        WhenFragment shown = schedule;
        AppHost.runUntil(() -> titles(shown.getListAdapter()).contains("Paper Harbour"), 5000);
        assertEquals(Arrays.asList("Paper Harbour", "Festival Stories with Marta Vale", "The Lanterns & Friends"),
                titles(schedule.getListAdapter()));
    }

    private static List<String> names(List<Artist> artists) {
        List<String> names = new ArrayList<>();
        for (Artist artist : artists) {
            names.add(artist.getName());
        }
        return names;
    }

    @Test
    public void eventTypeFilterIncludesOrExcludesItsTypes() {
        // A null mode includes only type 2, leaving Marta Vale; "exclude" gives every other
        // artist, in name order.
        assertEquals(Arrays.asList("Marta Vale"),
                names(LineupFragment.loadLineup(new EventTypeFilteringManager(new long[]{2}, null), new HashMap<>())));
        assertEquals(Arrays.asList("DJ Solstice", "Neon Tide", "Paper Harbour", "The Lanterns"),
                names(LineupFragment.loadLineup(new EventTypeFilteringManager(new long[]{2}, "exclude"), new HashMap<>())));
    }

    @Test
    public void trackedScheduleKeepsTheSelectedCategoriesOnly() {
        // TrackScheduleEnabled together with a selected category 2 in the user database limits the
        // lineup to that category's artists.
        AppHost.putSetting("app_101", "TrackScheduleEnabled", "true");
        SelectedCategory electronic = new SelectedCategory(2);
        electronic.setIsSelected(true);
        electronic.save(DatabaseFactory.getUserDatabase());
        assertEquals(Arrays.asList("DJ Solstice", "Neon Tide"),
                names(LineupFragment.loadLineup(new EventTypeFilteringManager(null, null), new HashMap<>())));
    }

    @Test
    public void scheduleSearchMatchesTitlesWhateverTheCase() {
        List<EventCellData> found = new ArrayList<>();
        // Searches with "LANTERNS" in upper case; the callback collects the events that match.
        new WhenFragment.LoadDataTask(data -> found.addAll(data.eventCellData), "LANTERNS",
                ModelQueries.getAllEventData(DatabaseFactory.getAppDatabase())).execute();
        AppHost.runUntil(() -> !found.isEmpty(), 5000);
        // The results go through EventsAdapter so that titles reads them as the adapter lists
        // them.
        assertEquals(Arrays.asList("The Lanterns", "The Lanterns & Friends"), titles(new EventsAdapter(eventsOf(found))));
    }

    private static EventsDataSet eventsOf(List<EventCellData> events) {
        EventsDataSet dataSet = new EventsDataSet();
        dataSet.eventCellData = events;
        return dataSet;
    }

    @Test
    public void scheduleSyncKeepsMyScheduleAndARefusedLoginAsksToLogInAgain() {
        AppHost.putSetting("app_101", "SyncUsername", "festfan");
        AppHost.putSetting("app_101", "SyncPassword", "letmein");
        // Toggling schedules event 2 locally before the sync is posted.
        new ScheduledEvent(2).toggleScheduledEvent();
        // blockingFirst waits for the first sync response, which handleSyncResponse must turn into
        // SYNC_OK.
        assertEquals(ScheduleUtils.SYNC_OK, ScheduleUtils.handleSyncResponse(ScheduleUtils.postSyncData().blockingFirst()));
        assertTrue(new ScheduledEvent(2).isScheduled());
        // After a successful sync, the event is still scheduled and no longer dirty.
        assertTrue(!new ScheduledEvent(2).isDirty());

        // With a wrong password, the server's refusal must map to SYNC_LOGIN_REFUSED.
        AppHost.putSetting("app_101", "SyncPassword", "wrong");
        assertEquals(ScheduleUtils.SYNC_LOGIN_REFUSED, ScheduleUtils.handleSyncResponse(ScheduleUtils.postSyncData().blockingFirst()));
    }
}
