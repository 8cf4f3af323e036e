/*
 * Exercises the model and query layer against sample package 101, loaded into a Robolectric
 * database before every test. setUp initialises the database and preference factories, makes app
 * 101 active, clears the model cache and loads the sample, so each test starts from the same rows,
 * and model() resolves models through the shared core. The tests read the sample back, apply a
 * partial JSON update over it, query plain and category-filtered rows, upgrade a version 25
 * schema, and toggle user-database flags that the main-database queries then reflect.
 */
package com.bridania.master.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bridania.master.SampleData;
import com.bridania.master.database.AppDatabase;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.Model.ModelType;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.userdb.SelectedCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Main database that holds the loaded sample; most queries under test take it as their
     * argument.
     */
    private Database mDb;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseFactory.init(context);
        PreferencesFactory.init(context);
        // The active app id is stored before the load. Purging the cache drops models kept by an
        // earlier test, so requestModel reads the freshly loaded rows.
        PreferencesFactory.getGlobalPreferences().putActiveAppId(101);
        ModelCore.purgeCache();
        mDb = SampleData.load(101);
    }

    /**
     * Resolves a model through the shared core rather than building one. The result is null when
     * no row exists, as the removed POI 4 shows later, so callers cast it to the concrete class.
     */
    private static Model model(ModelType type, long id) {
        return ModelCore.getCore().requestModel(type, id);
    }

    @Test
    public void samplePackageReadsBack() {
        // The sample has two stages and two schedule days, and one day holds events of event type
        // "2".
        assertEquals(Arrays.asList(1L, 2L), ModelQueries.getAllStages(mDb));
        assertEquals(2, ModelQueries.getAllScheduleDays(mDb).size());
        assertEquals(1, ScheduleDay.getDaysWithEventsWithEventTypes("2").size());

        List<EventCellData> events = ModelQueries.getAllEventData(mDb);
        assertEquals(6, events.size());
        assertEquals("Main Stage", events.get(0).getStageName());
        // The first event row carries its stage's name and a scheduled count of 10 taken from the
        // sample.
        assertEquals(10, events.get(0).getScheduledCount());

        Event event = (Event) model(ModelType.EVENT, 3);
        assertEquals(4, event.getArtistId());
        // The schedule day is found from event 3's start and end alone.
        assertEquals("Day 1", ScheduleDay.getScheduleDayForEvent(event.getStart(), event.getEnd()).getTitle());
        // Participants of multi-artist event 6 come back in a fixed order, and the second one is
        // The Lanterns.
        assertEquals("The Lanterns", Event.LOADER.getParticipants(mDb, 6).get(1).getName());
        assertTrue(((Artist) model(ModelType.ARTIST, 1)).hasWebsite());

        assertEquals("Food & Drink", MapPinCategories.LOADER.loadCategories().get(0).getName());
        assertEquals(Arrays.asList(1L, 2L, 3L), ModelQueries.getAllPOIIdsByCategory(mDb, 1));
        assertEquals("Taco Stand", ((POI) model(ModelType.POI, 1)).getName());

        // News ids come back as 4, 2, 3, 1 rather than sorted by id, so the query's ordering is
        // under test.
        assertEquals(Arrays.asList(4L, 2L, 3L, 1L), ModelQueries.getAllNews());
        assertEquals(2, News.LOADER.loadDiscoverFeaturedNews("discover").get(0).getId());
        // The push feed id and the non-ad-hoc tags are looked up by app id, not through the
        // database handle.
        assertEquals(2, ModelQueries.getPushFeedId(101));
        assertEquals(2, PushTag.getNotAdHocTags(101).size());
    }

    @Test
    public void missingAndNullFieldsAndUpdates() throws Exception {
        POI toilets = (POI) model(ModelType.POI, 4);
        // A missing description reads as null, while a missing big image URL reads as an empty
        // string.
        assertNull(toilets.getDescription());
        assertEquals("", toilets.getBigImageUrl());

        // Marks notifications 1 and 2 read and favorites POI 1 before the update, so the test can
        // check that persisting JSON keeps these local flags.
        ModelQueries.setAllNotificationsToRead("1,2");
        ((POI) model(ModelType.POI, 1)).setIsFavorited(true);
        // The update retitles news 2 with an explicit null image, renames POI 1, flags POI 4
        // removed, and carries an "Unknown" section that must not make persist fail.
        SampleData.persist(101, "{\"News\":[{\"NewsId\":2,\"NewsTitle\":\"Gates open at 11\",\"BigImageUrl\":null}],"
                + "\"POI\":[{\"MapPinId\":1,\"MapPinName\":\"Taco Stand Deluxe\"},{\"MapPinId\":4,\"IsRemoved\":true}],"
                + "\"Unknown\":[{\"Id\":1}]}");

        News news = (News) model(ModelType.NEWS, 2);
        assertEquals("Gates open at 11", news.getTitle());
        // Fields absent from the update keep their old values, while an explicit null overwrites
        // the stored one.
        assertEquals("Bring your ticket on your phone.", news.getText());
        assertNull(news.getBigImageUrl());
        assertTrue(news.isRead());
        POI taco = (POI) model(ModelType.POI, 1);
        assertEquals("Taco Stand Deluxe", taco.getName());
        assertTrue(taco.isFavorited());
        // A row flagged IsRemoved no longer resolves to a model.
        assertNull(model(ModelType.POI, 4));

        POI parsed = new POI("{\"MapPinId\":5,\"MapPinTypeId\":1,\"MapPinName\":\"Crepes\",\"MapPinDescription\":null,\"BoothCode\":\"F5\","
                + "\"BigImageUrl\":null,\"ListViewImageUrl\":null,\"MapPinWebsite\":null,\"Instagram\":null,\"Facebook\":null}");
        // Building a POI straight from JSON also turns a null BigImageUrl into "", and null links
        // make every has-check false.
        assertEquals("", parsed.getBigImageUrl());
        assertFalse(parsed.hasWebsite() || parsed.hasFacebook() || parsed.hasInstagram());
    }

    @Test
    public void vendorsDjsAndMultiArtistFromPlainRows() {
        assertEquals(Arrays.asList(1L, 2L), ModelQueries.getAllVendorIds(mDb));
        assertTrue(ModelQueries.getDJs(mDb).isEmpty());
        // A NULL IsMultiArtist reads as not multi rather than failing.
        mDb.execSQL("UPDATE Artists SET IsMultiArtist = NULL WHERE ArtistId = 1");
        assertFalse(ModelQueries.isArtistMulti(mDb, 1));
    }

    @Test
    public void upgradeFromVersion25AddsTheLaterColumns() {
        Context context = RuntimeEnvironment.getApplication();
        // Builds a bare version 25 database with only key columns and closes it, so AppDatabase
        // opens it afresh and upgrades from 25.
        SQLiteDatabase old = context.openOrCreateDatabase("app-v25", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE Events(EventId INTEGER)");
        old.execSQL("CREATE TABLE POI(MapPinId INTEGER)");
        old.execSQL("CREATE TABLE ParkingTypes(ParkingTypeId INTEGER)");
        old.setVersion(25);
        old.close();
        Database upgraded = new AppDatabase(context, "app-v25");
        // Each SELECT throws if the upgrade did not add that column; closing the cursor is all the
        // check needs.
        upgraded.rawQuery("SELECT Waitlisted FROM Events").close();
        upgraded.rawQuery("SELECT Facebook, Instagram FROM POI").close();
        upgraded.rawQuery("SELECT ParkingTypeColor FROM ParkingTypes").close();
    }

    @Test
    public void userDatabaseFlags() throws Exception {
        Database userDb = DatabaseFactory.getUserDatabase();
        // One toggle schedules event 3 and marks it dirty; a new ScheduledEvent(3) reads the
        // stored state back.
        new ScheduledEvent(3).toggleScheduledEvent();
        ScheduledEvent scheduled = new ScheduledEvent(3);
        assertTrue(scheduled.isScheduled() && scheduled.isDirty());
        assertEquals(Arrays.asList(3L), ScheduledEvent.getScheduledEvents(userDb));
        // After the sample is reloaded, the main-database queries still see event 3, and its
        // artist 4, as scheduled.
        SampleData.load(101);
        assertEquals(Arrays.asList(3L), ModelQueries.getScheduledEvents(mDb));
        assertTrue(ModelQueries.isArtistScheduled(mDb, 4));
        // Toggling back clears both the scheduled and the dirty flag.
        scheduled.toggleScheduledEvent();
        assertFalse(new ScheduledEvent(3).isScheduled() || new ScheduledEvent(3).isDirty());
        assertTrue(ModelQueries.getScheduledEvents(mDb).isEmpty());

        new ArtistLike(2).toggleLike();
        assertTrue(new ArtistLike(2).isLiked());
        assertEquals(Arrays.asList(2L), ModelQueries.getDirtyOrLikedArtists(mDb));

        SelectedCategory rock = new SelectedCategory(1);
        rock.setIsSelected(true);
        rock.save(userDb);
        assertEquals(Arrays.asList(1L), ModelQueries.getSelectedCategories(userDb));
        // Deselecting all empties the selection but leaves category 1 dirty, so it still counts
        // among the dirty categories.
        ModelQueries.deselectAllCategories(userDb);
        assertTrue(ModelQueries.getSelectedCategories(userDb).isEmpty());
        assertEquals(1, ModelQueries.getDirtyCategories(userDb).size());
    }

    @Test
    public void categoryFiltersUseJsonEach() {
        // Category filters take the id list as a string such as "2". Lineup artists are compared
        // as a set because their order is not asserted.
        assertEquals(Arrays.asList(2L, 3L), ModelQueries.getAllCategorizedEvents(mDb, "2"));
        assertEquals(Arrays.asList(1L, 2L), ModelQueries.getCategorizedStageIds(mDb, "2"));
        assertEquals(new HashSet<>(Arrays.asList(2L, 4L)), new HashSet<>(ModelQueries.getLineupCategorizedArtists(mDb, "2")));
        assertEquals("Paper Harbour", ModelQueries.getLineupArtistsByCategoryIdsIncluding(mDb, "3").get(0).getName());
        assertEquals("RockNews", PushTag.getNotAdHocCategorizedTags(101, "3").get(0).getName());
    }
}
