/*
 * Static query helpers over the festival SQLite databases. Most methods build one SQL statement,
 * run it through rawQuery or query on a Database, and turn the Cursor into ids, strings, booleans
 * or models loaded through each model's LOADER. The convertCursorTo* helpers read column 0 of
 * every row and close the cursor, and many methods return straight from them.
 * createEventCellDataList maps the fixed 20-column event select, repeated in the event queries,
 * into EventCellData cells for list display. The news and feed methods choose the global or
 * per-app database themselves from the app mode and the active app's preferences; the rest use the
 * database they are given. Many filters splice caller-built comma-separated id lists into IN
 * clauses, so those strings must already be valid SQL lists such as "3,7".
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.Html;

import com.bridania.master.api.FestApiModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.search.SearchResult;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.userdb.SelectedCategory;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of convenience methods that will return data in simple and easy to use format.
 */
public class ModelQueries {
    /**
     * Private so this holder of static methods is never instantiated.
     */
    private ModelQueries() {
    }

    private static final String TAG = "ModelQueries";


    /**
     * Utility methods
     */
    public static boolean isTableExists(Database database, String tableName) {
        // Looks the name up in sqlite_master, SQLite's catalog of schema objects, so only the
        // schema of this database is checked. DISTINCT leaves one row per table name, and any row
        // at all means the table exists. The cursor is closed on both paths, and a null cursor
        // from the wrapper counts as "does not exist".
        Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(tableName)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Reads column 0 of each row as a long, in the cursor's own order. The cursor is closed in
     * finally even if a read throws, so callers hand over ownership and must not use it
     * afterwards. An empty cursor yields an empty list; a null cursor is not accepted.
     */
    public static ArrayList<Long> convertCursorToIds(Cursor cursor) {
        ArrayList<Long> data = new ArrayList<>();

        try {
            // moveToNext from the starting position before the first row visits every row, so no
            // separate moveToFirst is needed.
            while (cursor.moveToNext()) {
                data.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }

        return data;
    }

    /**
     * Maps column 0 to a boolean as C does: 0 is false, and any other integer (1, 2 or -1) is
     * true. The do/while runs only after moveToFirst succeeds, so an empty cursor gives an empty
     * list, and the cursor is closed whatever happens.
     */
    public static ArrayList<Boolean> convertCursorToBooleans(Cursor cursor) {
        ArrayList<Boolean> data = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {
                    boolean value = (cursor.getInt(0) != 0);
                    data.add(value);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return data;
    }

    /**
     * Collects column 0 as strings in cursor order and returns an empty list for an empty cursor.
     * It owns and closes the cursor like the other converters.
     */
    public static ArrayList<String> convertCursorToStrings(Cursor cursor) {
        ArrayList<String> data = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {
                    data.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return data;
    }

    /**
     * Event methods
     */
	public static ArrayList<Long> getAllEvents(Database database) {
		// Sorting by start time and then by title keeps the order stable when events start
		// together: two events at the same StartTime titled "B" and "A" come back as "A", "B".
		final Cursor cursor = database.rawQuery("SELECT EventId FROM Events ORDER BY StartTime ASC, EventTitle ASC");
		return convertCursorToIds(cursor);
	}

    public static List<EventCellData> getAllEventData(Database database) {
        // The INNER JOINs drop any event whose ArtistId or StageId has no row in Artists or
        // Stages, so this can return fewer events than getAllEvents. The order of the selected
        // columns is the contract that createEventCellDataList reads by position.
        final Cursor cursor = database.rawQuery("SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId ORDER BY StartTime ASC, EventTitle ASC");
        return createEventCellDataList(cursor);
    }

    /**
     * Fills each EventCellData by column position. Every query passed here must list
     * Events.EventId, IsPaidEvent, IsFeatured and the rest through Artists.Likes in exactly the
     * order used by the event queries in this class. Moving one column would put values into the
     * wrong setters without any error.
     */
    private static List<EventCellData> createEventCellDataList(Cursor cursor) {
        List<EventCellData> list = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {
                    EventCellData cellData = new EventCellData();

                    long eventId = cursor.getLong(0);
                    // Only an exact 1 counts as paid, and likewise as featured on the next line;
                    // 0, NULL or a value such as 2 gives false.
                    boolean isPaidEvent = cursor.getInt(1) == 1;
                    boolean isFeatured = cursor.getInt(2) == 1;
                    String ticketingUrl = cursor.getString(3);
                    String ticketStatus = cursor.getString(4);
                    // TicketsAvailable is read as a double, so a stored count of 40 arrives as
                    // 40.0.
                    double ticketsAvailable = cursor.getDouble(5);
                    String registrationUrl = cursor.getString(6);
                    long startTime = cursor.getLong(7);
                    long endTime = cursor.getLong(8);
                    long stageId = cursor.getLong(9);
                    long artistId = cursor.getLong(10);
                    String eventTitle = cursor.getString(11);
                    String listViewImage = cursor.getString(12);
                    String stageName = cursor.getString(13);
                    String commonUrl = cursor.getString(14);
                    String commonUrlButtonText = cursor.getString(15);
                    String commonUrlButtonColor = cursor.getString(16);
                    long eventTypeId = cursor.getLong(17);
                    // The Scheduled column is kept as a long and stored through setScheduledCount,
                    // next to the artist's Likes, which is read as an int.
                    long scheduled = cursor.getLong(18);
                    int likes = cursor.getInt(19);

                    cellData.setEventId(eventId);
                    cellData.setPaidEvent(isPaidEvent);
                    cellData.setFeatured(isFeatured);
                    cellData.setTicketingUrl(ticketingUrl);
                    cellData.setTicketStatus(ticketStatus);
                    cellData.setTicketsAvailable(ticketsAvailable);
                    cellData.setRegistrationUrl(registrationUrl);
                    cellData.setStartTime(startTime);
                    cellData.setEndTime(endTime);
                    cellData.setStageId(stageId);
                    cellData.setArtistId(artistId);
                    cellData.setEventTitle(eventTitle);
                    // The image url comes from the artist's ListViewImage column, so the cell
                    // shows the artist's list image.
                    cellData.setImageUrl(listViewImage);
                    cellData.setStageName(stageName);
                    cellData.setEventTypeId(eventTypeId);
                    cellData.setScheduledCount(scheduled);
                    cellData.setArtistLikes(likes);
                    cellData.setCommonButtonUrl(commonUrl);
                    cellData.setCommonButtonText(commonUrlButtonText);
                    cellData.setCommonButtonColor(commonUrlButtonColor);

                    list.add(cellData);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any exception while reading stops the loop but keeps the cells already built.
            // Callers can therefore get a partial list instead of an error, and finally still
            // closes the cursor.
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return list;
    }

	public static ArrayList<Long> getAllCategorizedEvents(Database database, final String categoryIds) {
		// categoryIds is spliced into the IN list, for example "4,9". json_each expands the JSON
		// array in Events.CategoryIds into one row per element, so an event comes back once for
		// each matching element. An event with CategoryIds [4,9] and categoryIds "4,9" is returned
		// twice.
		final String query = "SELECT EventId FROM Events, json_each(CategoryIds) WHERE json_each.value IN (" + categoryIds + ") ORDER BY StartTime ASC, EventTitle ASC";
		final Cursor cursor = database.rawQuery(query);
		return convertCursorToIds(cursor);
	}

	public static ArrayList<Long> getAllEventsExcludingFilterId(Database database, final long eventTypeId) {
		// eventTypeId is a long, so concatenating it always forms a number in the SQL. Events
		// whose EventTypeId is NULL are left out too, because NULL != x is never true in SQL.
		final Cursor cursor = database.rawQuery("SELECT EventId FROM Events WHERE EventTypeId != " + eventTypeId + " ORDER BY StartTime ASC, EventTitle ASC");
		return convertCursorToIds(cursor);
	}

	public static ArrayList<Long> getAllEventStages(Database database) {
		// Returns one StageId per event, unordered and with repeats, so a stage holding three
		// events appears three times.
		final Cursor cursor = database.rawQuery("SELECT StageId FROM Events");
		return convertCursorToIds(cursor);
	}

	public static ArrayList<Long> getAllEventStagesForEventTypeId(Database database, final long eventTypeId) {
		// The same per-event StageId list, limited to one event type, with the id bound as a
		// string parameter.
		final Cursor cursor = database.rawQuery("SELECT StageId FROM Events WHERE EventTypeId=?",
				new String[] { String.valueOf(eventTypeId)});
		return convertCursorToIds(cursor);
	}

    public static ArrayList<Long> getAllEventsWithEventType(Database database, final long eventTypeId) {
        // No ORDER BY is applied here, so the ids come in whatever order SQLite yields, unlike
        // getAllEvents.
        final Cursor cursor = database.rawQuery("SELECT EventId FROM Events WHERE EventTypeId=?",
                new String[]{String.valueOf(eventTypeId)});
        return convertCursorToIds(cursor);
    }

    public static List<EventCellData> getAllEventsWithEventTypes(Database database, final String filterIds) {
        // filterIds is spliced into the IN list as a comma-separated list such as "2,5". The joins
        // drop events that have no artist or stage row, and the result is sorted by start time and
        // then by title.
        final Cursor cursor = database.rawQuery("SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE EventTypeId IN (" + filterIds + ")"
                + " ORDER BY Events.StartTime ASC, Events.EventTitle ASC");

        return createEventCellDataList(cursor);
    }

    public static List<EventCellData> getAllEventsNotWithEventTypes(Database database, final String filterIds) {
        // The complement of getAllEventsWithEventTypes over the same joined rows, except that
        // events whose EventTypeId is NULL fall in neither, because NOT IN involving NULL is not
        // true.
        final Cursor cursor = database.rawQuery("SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE EventTypeId NOT IN (" + filterIds + ")"
                + " ORDER BY Events.StartTime ASC, Events.EventTitle ASC");

        return createEventCellDataList(cursor);
    }

    public static List<EventCellData> createEventCellDataFromEventIds(Database database, final String eventIds) {
        // eventIds is a comma-separated EventId list. The cells come back sorted by time and
        // title, not in the order of eventIds, and ids without a matching event, artist or stage
        // row are skipped.
        final Cursor cursor = database.rawQuery("SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE Events.EventId IN (" + eventIds + ")"
                + " ORDER BY Events.StartTime ASC, Events.EventTitle ASC");

        return createEventCellDataList(cursor);
    }

    public static List<EventCellData> createIncludedFilteredEventCellDataFromEventIds(Database database, final String eventIds, final String filterIds) {
        // Both lists are spliced in. An event must be in eventIds and have its type in filterIds:
        // with eventIds "1,2,3" and filterIds "7", only those of events 1 to 3 whose type is 7
        // remain.
        final Cursor cursor = database.rawQuery("SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE Events.EventId IN (" + eventIds + ") AND Events.EventTypeId IN (" + filterIds + ")"
                + " ORDER BY Events.StartTime ASC, Events.EventTitle ASC");

        return createEventCellDataList(cursor);
    }

    public static List<EventCellData> createExcludedFilteredEventCellDataFromEventIds(Database database, final String eventIds, final String filterIds) {
        // The given events minus those whose type is in filterIds. An event with a NULL
        // EventTypeId is dropped here as well as from the included variant.
        final Cursor cursor = database.rawQuery("SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE Events.EventId IN (" + eventIds + ") AND Events.EventTypeId NOT IN (" + filterIds + ")"
                + " ORDER BY Events.StartTime ASC, Events.EventTitle ASC");

        return createEventCellDataList(cursor);
    }

	public static ArrayList<Long> getAllEventArtists(Database database) {
		// Returns the ids of the EventArtists link rows themselves, not artist or event ids.
		final Cursor cursor = database.rawQuery("SELECT EventArtistId FROM EventArtists");
		return convertCursorToIds(cursor);
	}

	public static ArrayList<Long> getEventArtistsEventId(Database database, long artistId) {
		// Only events linked through EventArtists are found. An event naming the artist only in
		// Events.ArtistId is not included; getArtistEvents merges both sources.
		final Cursor cursor = database.rawQuery("SELECT EventId FROM EventArtists WHERE ArtistId=".concat(String.valueOf(artistId)));
		return convertCursorToIds(cursor);
	}

	public static ArrayList<Long> getAllEventTypes(Database database) {
		// Unordered. getEventTypes returns the same ids sorted by type name.
		final Cursor cursor = database.rawQuery("SELECT EventTypeId FROM EventTypes");
		return convertCursorToIds(cursor);
	}

    public static ArrayList<Long> getAllEventTypesWithEventTypes(Database database, final String filterIds) {
        // filterIds is spliced into the IN list as a comma-separated list of event type ids.
        final Cursor cursor = database.rawQuery("SELECT EventTypeId FROM EventTypes WHERE EventTypeId IN (" + filterIds + ")");
        return convertCursorToIds(cursor);
    }

    public static ArrayList<Long> getAllEventTypesNotWithEventTypes(Database database, final String filterIds) {
        // Types not in filterIds; a type whose id is NULL would match neither this nor the
        // including variant.
        final Cursor cursor = database.rawQuery("SELECT EventTypeId FROM EventTypes WHERE EventTypeId NOT IN (" + filterIds + ")");
        return convertCursorToIds(cursor);
    }

	public static void clearScheduledEvents(Database database) {
		// The ids come from the given database through ScheduledEvent, while each update is
		// written to the database returned by DatabaseFactory.getUserDatabase().
		List<Long> ids = ScheduledEvent.getScheduledEvents(database);

		// Returning early skips all user database work when nothing is scheduled.
		if (ids.isEmpty()) {
			return;
		}

		for (Long id : ids) {
			final ContentValues cv = new ContentValues();

            // Only IsScheduled is changed, and with one UPDATE per event, an update that throws
            // leaves earlier rows reset and later ones untouched.
            cv.put("IsScheduled", 0);

            DatabaseFactory.getUserDatabase().update("ScheduledEvents", cv, "EventId=" + id);
		}
	}

	/**
	 * Scheduled Events
	 */
	public static List<Long> getScheduledEvents(Database database) {
		// Reads the IsScheduled flag from the Events table of the given database, whereas
		// clearScheduledEvents writes the ScheduledEvents table.
		final String sql = "SELECT EventId FROM Events WHERE IsScheduled=1";
		return convertCursorToIds(database.rawQuery(sql));
	}

    public static List<Long> getScheduledOrDirtyEvents(Database database) {
        // Adds rows flagged dirty to the scheduled ones, whatever their IsScheduled value, so each
        // event appears once even if both flags are set.
        final String sql = "SELECT EventId FROM Events WHERE IsScheduled=1 OR IsDirty=1";
        return convertCursorToIds(database.rawQuery(sql));
    }

	/**
	 * Current Events
	 */
	public static List<Long> getNowPlaying(Database database) {
		// TimeUtils converts the current time to festival time, the same clock used by StartTime
		// and EndTime.
		final long time = TimeUtils.getCurrentUserTimeAsFestivalTime();
		return getPlayingAtTime(database, time);
	}

	/**
	 * Events playing one hour from now
	 */
	public static List<Long> getUpcoming(Database database) {
		// Adds 3600 to the festival time value (one hour when times count seconds) and then runs
		// the same point-in-time test as getNowPlaying.
		final long time = TimeUtils.getCurrentUserTimeAsFestivalTime() + 3600L;
		return getPlayingAtTime(database, time);
	}

	public static List<Long> getPlayingAtTime(Database database, final long time) {
		// Both bounds are inclusive and the same value is bound twice. An event from 1000 to 2000
		// matches at 1000, 1500 and 2000 but not at 2001, and an event whose EndTime is 0 never
		// matches a positive time.
		final String timeString = String.valueOf(time);
		final String sql = "SELECT EventId FROM Events WHERE StartTime <= ? AND EndTime >= ?";
		return convertCursorToIds(database.rawQuery(sql, new String[]{timeString, timeString}));
	}

    public static List<EventCellData> getEventsByStage(Database database, final long stageId) {
        // stageId is concatenated as a long. The joins drop events without artist or stage rows,
        // and the cells are sorted by time and title.
        final Cursor cursor = database.rawQuery("SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE Stages.StageId=" + stageId
                + " ORDER BY Events.StartTime ASC, Events.EventTitle ASC");

        return createEventCellDataList(cursor);
    }

	public static List<Long> getEventsByStageAndType(Database database, final long stageId, final long eventTypeId) {
		// Returns bare ids with both values bound as parameters, in no particular order.
		final Cursor cursor = database.rawQuery("SELECT EventId FROM Events WHERE StageId=? AND EventTypeId=?",
				new String[] { String.valueOf(stageId), String.valueOf(eventTypeId)});
		return convertCursorToIds(cursor);
	}

    public static List<EventCellData> getEventsByStageAndWithType(Database database, final long stageId, final String eventFilterIds) {
        // eventFilterIds is spliced in as a comma-separated list, and only events on this stage
        // with one of those types are mapped into cells.
        final Cursor cursor = database.rawQuery("SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE Stages.StageId=" + stageId + " AND EventTypeId IN (" + eventFilterIds + ")"
                + " ORDER BY StartTime ASC, EventTitle ASC");

        return createEventCellDataList(cursor);
    }

    public static List<EventCellData> getEventsByStageAndNotWithType(Database database, final long stageId, final String eventFilterIds) {
        // Events on the stage whose type is not in eventFilterIds. Events with a NULL type are
        // excluded, as in the other NOT IN queries.
        final Cursor cursor = database.rawQuery("SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE Stages.StageId=" + stageId + " AND EventTypeId NOT IN (" + eventFilterIds + ")"
                + " ORDER BY StartTime ASC, EventTitle ASC");

        return createEventCellDataList(cursor);
    }

	public static List<Long> getEventsBeforeTime(Database database, final long time) {
		// The test is strictly before: an event starting exactly at time is left out here and
		// returned by getEventsAfterTime, so the two lists split the events without overlap.
		final Cursor cursor = database.rawQuery("SELECT EventId FROM Events WHERE StartTime < ? ORDER BY StartTime ASC", new String[]{String.valueOf(time)});
		return convertCursorToIds(cursor);
	}

	public static List<Long> getEventsAfterTime(Database database, final long time) {
		// Uses >=, the complement of getEventsBeforeTime, sorted by start only, so events starting
		// together come in SQLite's order.
		final Cursor cursor = database.rawQuery("SELECT EventId FROM Events WHERE StartTime >= ? ORDER BY StartTime ASC", new String[]{String.valueOf(time)});
		return convertCursorToIds(cursor);
	}

	public static List<EventCellData> getEventsByTime(Database database, final long startTime, final long endTime) {
		// A half-open window [startTime, endTime) on StartTime only. With 100 and 200, events
		// starting at 100 or 199 match and one starting at 200 does not; an event that began at 90
		// and runs until 150 is not returned, although it is still running inside the window.
		final Cursor cursor = database.rawQuery("SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE StartTime >= ? AND StartTime < ? ORDER BY StartTime ASC, EventTitle ASC",
			new String[] { String.valueOf(startTime), String.valueOf(endTime)});

        return createEventCellDataList(cursor);
	}

    public static List<EventCellData> getEventDataByTime(Database database, final long startTime, final long endTime) {
        // Runs the same SQL with the same bindings as getEventsByTime, so it returns the same
        // cells.
        final Cursor cursor = database.rawQuery("SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE StartTime >= ? AND StartTime < ? ORDER BY StartTime ASC, EventTitle ASC",
                new String[] { String.valueOf(startTime), String.valueOf(endTime)});

        return createEventCellDataList(cursor);
    }

    public static List<Long> getEventsByTimeWithEndTimes(Database database, final long startTime, final long endTime) {
        // The same half-open window on StartTime, but rows whose EndTime is exactly 0 are dropped.
        final Cursor cursor = database.rawQuery("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EndTime != 0 ORDER BY StartTime ASC, EventTitle ASC",
                new String[] { String.valueOf(startTime), String.valueOf(endTime)});

        return convertCursorToIds(cursor);
    }

    public static List<Long> getEventsByTimeWithEventTypeIds(Database database, final long startTime, final long endTime, final String filterIds) {
        // The half-open window plus a type filter spliced from filterIds; no ORDER BY, so the
        // order is SQLite's.
        final Cursor cursor = database.rawQuery("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId IN (" + filterIds + ")",
                new String[] { String.valueOf(startTime), String.valueOf(endTime)});

        return convertCursorToIds(cursor);
    }

    public static List<Long> getEventsByTimeNotWithEventTypeIds(Database database, final long startTime, final long endTime, final String filterIds) {
        // The window plus types outside filterIds; events with a NULL type are excluded.
        final Cursor cursor = database.rawQuery("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId NOT IN (" + filterIds + ")",
                new String[] { String.valueOf(startTime), String.valueOf(endTime)});

        return convertCursorToIds(cursor);
    }

    public static List<EventCellData> getEventsByTimeWithEventFilterIds(Database database, final long startTime, final long endTime, final String filterIds) {
        // The cell-data form of getEventsByTimeWithEventTypeIds, sorted by time and title and
        // limited by the joins to events that have artist and stage rows.
        final Cursor cursor = database.rawQuery("SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE StartTime >= ? AND StartTime < ? AND EventTypeId IN (" + filterIds + ")"
                + " ORDER BY Events.StartTime ASC, Events.EventTitle ASC",
                new String[] { String.valueOf(startTime), String.valueOf(endTime)});

        return createEventCellDataList(cursor);
    }

    public static List<Long> getEventsByTimeWithEventFilterIdsWithEndTimes(Database database, final long startTime, final long endTime, final String filterIds) {
        // Combines the window, the type list and the nonzero EndTime test; the id order is
        // SQLite's.
        final Cursor cursor = database.rawQuery("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId IN (" + filterIds + ") AND EndTime != 0",
                new String[] { String.valueOf(startTime), String.valueOf(endTime)});

        return convertCursorToIds(cursor);
    }

    public static List<EventCellData> getEventsByTimeNotWithEventFilterIds(Database database, final long startTime, final long endTime, final String filterIds) {
        // Cells for events in the window whose type is outside filterIds, sorted by time and
        // title.
        final Cursor cursor = database.rawQuery("SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE StartTime >= ? AND StartTime < ? AND EventTypeId NOT IN (" + filterIds + ")"
                + " ORDER BY Events.StartTime ASC, Events.EventTitle ASC",
                new String[] { String.valueOf(startTime), String.valueOf(endTime)});

        return createEventCellDataList(cursor);
    }

    public static List<Long> getEventsByTimeNotWithEventFilterIdsWithEndTimes(Database database, final long startTime, final long endTime, final String filterIds) {
        // Ids in the window with a type outside filterIds and a nonzero EndTime.
        final Cursor cursor = database.rawQuery("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId NOT IN (" + filterIds + ") AND EndTime != 0",
                new String[] { String.valueOf(startTime), String.valueOf(endTime)});

        return convertCursorToIds(cursor);
    }

	public static List<Long> getEventsByTimeExcludeFilterId(Database database, final long startTime, final long endTime, final long eventTypeId) {
		// Excludes one type by bound parameter; events with a NULL EventTypeId also drop out,
		// because the != test is not true for NULL.
		final Cursor cursor = database.rawQuery("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId != ?",
				new String[] { String.valueOf(startTime),  String.valueOf(endTime), String.valueOf(eventTypeId)});

		return convertCursorToIds(cursor);
	}

	public static List<Long> getScheduledEventsByTime(Database database, final long startTime, final long endTime) {
		// Only rows with IsScheduled exactly 1 whose start falls in [startTime, endTime).
		final Cursor cursor = database.rawQuery("SELECT EventId FROM Events WHERE IsScheduled=1 AND StartTime >= ? AND StartTime < ?",
				new String[] { String.valueOf(startTime), String.valueOf(endTime)});

		return convertCursorToIds(cursor);
	}

	public static List<Long> getEventsByStageAndTime(Database database, final long stageId, final long startTime, final long endTime) {
		// The values are bound in the order of the ? marks (startTime, endTime, stageId), which
		// differs from the order of the method's arguments.
		final Cursor cursor = database.rawQuery("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND StageId=?",
				new String[] { String.valueOf(startTime), String.valueOf(endTime), String.valueOf(stageId) });

		return convertCursorToIds(cursor);
	}

	public static List<Long> getEventsByStageAndTimeIncludingEventTypes(Database database, final long stageId, final long startTime, final long endTime, String eventFilterIds) {
		// The stage and window as bound parameters plus a type list spliced from eventFilterIds.
		final Cursor cursor = database.rawQuery("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND StageId=? AND EventTypeId IN (" + eventFilterIds + ")",
				new String[] { String.valueOf(startTime), String.valueOf(endTime), String.valueOf(stageId) });

		return convertCursorToIds(cursor);
	}

	public static List<Long> getEventsByStageAndTimeExcludingEventTypes(Database database, final long stageId, final long startTime, final long endTime, String eventFilterIds) {
		// The stage and window with types outside eventFilterIds; events with a NULL type are
		// excluded.
		final Cursor cursor = database.rawQuery("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND StageId=? AND EventTypeId NOT IN (" + eventFilterIds + ")",
				new String[] { String.valueOf(startTime), String.valueOf(endTime), String.valueOf(stageId) });

		return convertCursorToIds(cursor);
	}

	public static List<Long> getEventsByArtistAndTime(Database database, final long artistId, final long startTime, final long endTime) {
		// Matches only the artist named in Events.ArtistId; EventArtists links are not consulted
		// here.
		final Cursor cursor = database.rawQuery("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND ArtistId=?",
				new String[] { String.valueOf(startTime),  String.valueOf(endTime), String.valueOf(artistId) });

		return convertCursorToIds(cursor);
	}

	public static List<Long> getEventTypes(Database database) {
		// Sorted by EventTypeName, so the ids come in alphabetical order of their names.
		final String sql = "SELECT EventTypeId FROM EventTypes ORDER BY EventTypeName ASC";
		return convertCursorToIds(database.rawQuery(sql));
	}


	public static boolean isEventMulti(Database database, long eventId) {
		// The flag is read as text and parsed with Integer.valueOf, so "0" is false and "1" or "2"
		// true. A missing event or a NULL value gives false, and text that is not an integer
		// throws NumberFormatException.
		final String sql = "Select IsMultiArtist FROM Events WHERE EventId=?";
		final String[] selectionArgs = new String[] { String.valueOf(eventId) };

		Cursor cursor = database.rawQuery(sql, selectionArgs);
		boolean result = false;

		if (cursor.moveToFirst()) {
			String isMultiArtistString = cursor.getString(0);

			// The cursor must be closed by hand on this early return, since there is no finally
			// block in this method.
			if (isMultiArtistString == null) {
				cursor.close();
				return false;
			}

			int isMultiArtistInt = Integer.valueOf(isMultiArtistString);
			result = isMultiArtistInt != 0;
		}
		cursor.close();

		return result;
	}

	public static boolean isArtistScheduled(Database database, long artistId) {
		// Checks IsScheduled on every event whose primary artist is artistId and returns true at
		// the first nonzero flag. An artist with no events gives false.
		final String sql = "Select IsScheduled FROM Events WHERE ArtistId=?";
		final String[] selectionArgs = new String[] { String.valueOf(artistId) };

		ArrayList<Boolean> events = convertCursorToBooleans(database.rawQuery(sql, selectionArgs));
		for (boolean event : events) {
			if (event) {
				return true;
			}
		}
		return false;
	}

	public static String getEventName(Database database, long eventId) {
		// Returns null when no event matches; otherwise the title from the first row.
		final String sql = "Select EventTitle FROM Events WHERE EventId=?";
		final String[] selectionArgs = new String[] { String.valueOf(eventId) };

		Cursor cursor = database.rawQuery(sql, selectionArgs);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}

			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}

	public static long getEventStartTime(Database database, long eventId) {
		// Returns 0 for a missing event, so 0 doubles as "not found" and callers can't tell it
		// from a real start of 0.
		final String sql = "Select StartTime FROM Events WHERE EventId=?";
		final String[] selectionArgs = new String[] { String.valueOf(eventId) };

		Cursor cursor = database.rawQuery(sql, selectionArgs);
		try {
			if (!cursor.moveToFirst()) {
				return 0;
			}

			return cursor.getLong(0);
		} finally {
			cursor.close();
		}
	}

	public static boolean getEventIsFeatured(Database database, long eventId) {
		// A missing event returns true. An existing one counts as featured only when IsFeatured is
		// exactly 1.
		final String sql = "Select IsFeatured FROM Events WHERE EventId=".concat(String.valueOf(eventId));

		Cursor cursor = database.rawQuery(sql);
		try {
			if (!cursor.moveToFirst()) {
				return true;
			}

			return cursor.getInt(0) == 1;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Merges events naming the artist as primary (Events.ArtistId) with events linking it through
	 * EventArtists. Primary events stay first in the order SQLite returns them, and linked ones
	 * are appended in link order. Example: primary [10, 11], links [11, 12, 99], and the Events
	 * table holds 12 but not 99, so the result is [10, 11, 12].
	 */
	public static List<Long> getArtistEvents(Database database, long artistId) {
		List<Long> eventIds;

		/**
		 * Get the primary ArtistId events
		 */
		final String sql1 = "Select EventId FROM Events WHERE ArtistId=?";
		final String[] selectionArgs1 = new String[] { String.valueOf(artistId) };
		eventIds = convertCursorToIds(database.rawQuery(sql1, selectionArgs1));

		// Every event id is loaded so that link rows pointing at events that are not in Events can
		// be skipped. contains on an ArrayList is a linear scan, so the cost grows with the number
		// of events times the number of links.
		List<Long> allEvents = convertCursorToIds(database.rawQuery("Select EventId FROM Events"));

		/**
		 * Get the secondary EventId events from EventArtists
		 */
		final String sql2 = "Select EventId FROM EventArtists WHERE ArtistId=?";
		final String[] selectionArgs2 = new String[] { String.valueOf(artistId) };
		List<Long> secondaryEventIds = convertCursorToIds(database.rawQuery(sql2, selectionArgs2));

		// add these if they don't already exist
		for (Long eventId : secondaryEventIds) {
			// Skipping ids already present keeps an event once when the artist is both its primary
			// artist and linked to it.
			if (eventIds.contains(eventId)) {
				continue;
			}

			if (allEvents.contains(eventId)) {
				eventIds.add(eventId);
			}
		}

		return eventIds;
	}

    public static List<Long> getCategorizedArtistEvents(Database database, long artistId, String categoryIds) {
        // Only EventArtists links count, and DISTINCT folds the json_each rows so an event
        // matching several of categoryIds appears once. artistId is concatenated as a long, and
        // categoryIds must be a comma-separated list.
        final String sql = "SELECT DISTINCT Events.EventId FROM Events INNER JOIN EventArtists ON EventArtists.EventId = Events.EventId, json_each(Events.CategoryIds) WHERE json_each.value IN (" + categoryIds + ") AND EventArtists.ArtistId = " + artistId;
        final Cursor cursor = database.rawQuery(sql);
        return convertCursorToIds(cursor);
    }

    public static List<Long> getArtistFutureEvents(Database database, long artistId) {
        List<Long> eventIds;
        // Future means EndTime strictly after now, so an event still in progress counts as future,
        // and one stored with EndTime 0 never does.
        final long time = TimeUtils.getCurrentUserTimeAsFestivalTime();

		/**
		 * Get the primary ArtistId events
		 */
        final String sql1 = "Select EventId FROM Events WHERE ArtistId=? AND EndTime > ?";
        final String[] selectionArgs1 = new String[] { String.valueOf(artistId), String.valueOf(time) };
        eventIds = convertCursorToIds(database.rawQuery(sql1, selectionArgs1));

        final String sql4 = "Select EventId FROM Events WHERE EndTime > ?";
        final String[] selectionArgs4 = new String[] { String.valueOf(time) };
        // The check set is limited to future events as well, so a link to an event that has
        // already ended is dropped.
        List<Long> allEvents = convertCursorToIds(database.rawQuery(sql4, selectionArgs4));

		/**
		 * Get the secondary EventId events from EventArtists
		 */
        final String sql2 = "Select EventId FROM EventArtists WHERE ArtistId=?";
        final String[] selectionArgs2 = new String[] { String.valueOf(artistId) };
        List<Long> secondaryEventIds = convertCursorToIds(database.rawQuery(sql2, selectionArgs2));

		// add these if they don't already exist
        for (Long eventId : secondaryEventIds) {
            if (eventIds.contains(eventId)) {
                continue;
            }

            // Linked events are added only if they are in the future set, with the same
            // de-duplication as getArtistEvents.
            if (allEvents.contains(eventId)) {
                eventIds.add(eventId);
            }
        }

        return eventIds;
    }

    public static List<Long> getArtistPastEvents(Database database, long artistId) {
        List<Long> eventIds;

        // Past means EndTime strictly before now. An event whose EndTime equals the current time
        // is in neither the past list nor the future list.
        final long time = TimeUtils.getCurrentUserTimeAsFestivalTime();

		/**
		 * Get the primary ArtistId events
		 */
        final String sql1 = "Select EventId FROM Events WHERE ArtistId=? AND EndTime < ?";
        final String[] selectionArgs1 = new String[]{String.valueOf(artistId), String.valueOf(time)};
        eventIds = convertCursorToIds(database.rawQuery(sql1, selectionArgs1));

        final String sql4 = "Select EventId FROM Events WHERE EndTime < ?";
        final String[] selectionArgs4 = new String[]{String.valueOf(time)};
        // Limiting the check set to ended events keeps linked future events out of the past list.
        List<Long> allEvents = convertCursorToIds(database.rawQuery(sql4, selectionArgs4));

		/**
		 * Get the secondary EventId events from EventArtists
		 */
        final String sql2 = "Select EventId FROM EventArtists WHERE ArtistId=?";
        final String[] selectionArgs2 = new String[]{String.valueOf(artistId)};
        List<Long> secondaryEventIds = convertCursorToIds(database.rawQuery(sql2, selectionArgs2));

		// add these if they don't already exist
        for (Long eventId : secondaryEventIds) {
            if (eventIds.contains(eventId)) {
                continue;
            }

            if (allEvents.contains(eventId)) {
                eventIds.add(eventId);
            }
        }

        return eventIds;
    }

	public static List<Long> getDirtyScheduledEvents(Database database) {
		// Selects rows flagged dirty whether or not they are scheduled.
		final String sql = "SELECT EventId FROM Events WHERE IsDirty=1";
		return convertCursorToIds(database.rawQuery(sql));
	}

	public static long getFirstEvent(Database database) {
		// The column name comes from ScheduleDay.getKeyStart(), and the loop keeps the smallest
		// start. Starts [500, 300, 800] give 300. With no schedule days the result is
		// Long.MAX_VALUE, which callers must treat as "none".
		final List<Long> starts = convertCursorToIds(database.rawQuery("SELECT " + ScheduleDay.getKeyStart() + " FROM ScheduleDays"));
		long first = Long.MAX_VALUE;

		for (Long start : starts) {
			if (start <= first) {
				first = start;
			}
		}

		return first;
	}

	/**
	 * Artists
	 */
	public static List<Long> getLikedArtists(Database database) {
		// Only rows with IsLiked exactly 1 are returned.
		final String sql = "SELECT ArtistId FROM Artists WHERE IsLiked=1";
		return convertCursorToIds(database.rawQuery(sql));
	}

    public static List<Long> getLineupArtists(Database database) {
		// Only rows with IsLineup exactly 1 are returned.
		final String sql = "SELECT ArtistId FROM Artists WHERE IsLineup=1";
        return convertCursorToIds(database.rawQuery(sql));
    }

    public static List<Long> getLineupCategorizedArtists(Database database, final String categoryIds) {
        // Finds lineup artists linked through EventArtists to an event whose CategoryIds holds one
        // of categoryIds. DISTINCT folds repeats from several events or categories into one id.
        final Cursor cursor = database.rawQuery("SELECT DISTINCT Artists.ArtistId FROM Artists INNER JOIN EventArtists ON EventArtists.ArtistId = Artists.ArtistId INNER JOIN Events ON Events.EventId = EventArtists.EventId, json_each(Events.CategoryIds) WHERE json_each.value IN (" + categoryIds + ") AND IsLineup=1");
        return convertCursorToIds(cursor);
    }

    /**
     * Returns the artists linked to eventId through EventArtists, but only if that event's
     * CategoryIds holds one of the given categories. An event outside those categories yields an
     * empty list. The artists are ordered by ArtistName.
     */
    public static List<Artist> getParticipantsCategorized(Database database, long eventId, String categories) {
        List<Artist> participants = new ArrayList<>();

        final String sql = "SELECT DISTINCT * FROM Artists" +
                " INNER JOIN EventArtists ON EventArtists.ArtistId = Artists.ArtistId" +
                " INNER JOIN Events ON Events.EventId = EventArtists.EventId, json_each(Events.CategoryIds)" +
                " WHERE Artists.ArtistId = EventArtists.ArtistId" +
                " AND EventArtists.EventId=" + eventId +
                " AND json_each.value IN (" + categories + ")" +
                "ORDER BY Artists.ArtistName ASC";

        final Cursor cursor = database.rawQuery(sql);

        try {
            if (cursor.moveToFirst()) {
                do {
                    // Column 0 of SELECT * is the first column of Artists, and it is passed to
                    // ModelCore as the artist id, so the Artist is loaded through the model core,
                    // not from this row. The json_each columns differ per element, so an artist
                    // matched through two categories gives two rows and appears twice.
                    participants.add((Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, cursor.getLong(0)));
                }  while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any failure, including a failed cast or load, keeps the participants gathered so
            // far.
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return participants;
    }

    public static List<Long> getMultiArtists(Database database) {
        // Only rows with IsMultiArtist exactly 1 are returned.
        final String sql = "SELECT ArtistId FROM Artists WHERE IsMultiArtist=1";
        return convertCursorToIds(database.rawQuery(sql));
    }

    public static List<Long> getLineupMultiArtists(Database database) {
        // Requires both the lineup flag and the multi-artist flag to be exactly 1.
        final String sql = "SELECT ArtistId FROM Artists WHERE IsLineup=1 AND IsMultiArtist = 1";
        return convertCursorToIds(database.rawQuery(sql));
    }

	/**
	 * The stored text is parsed as an integer, and any non-zero value means multi-artist. A
	 * missing artist or a NULL value gives false.
	 */
	public static boolean isArtistMulti(Database database, long artistId) {
		final String sql = "Select IsMultiArtist FROM Artists WHERE ArtistId=?";
		final String[] selectionArgs = new String[] { String.valueOf(artistId) };

		Cursor cursor = database.rawQuery(sql, selectionArgs);
		try {
			if (!cursor.moveToFirst() || cursor.isNull(0)) {
				return false;
			}

			// Text that does not parse as an integer throws NumberFormatException; the finally
			// block still closes the cursor.
			int isMultiArtistInt = Integer.valueOf(cursor.getString(0));
			return isMultiArtistInt != 0;
		} finally {
			cursor.close();
		}
	}

	public static String getArtistName(Database database, long artistId) {
		// Returns null when the artist is missing.
		final String sql = "Select ArtistName FROM Artists WHERE ArtistId=?";
		final String[] selectionArgs = new String[] { String.valueOf(artistId) };

		Cursor cursor = database.rawQuery(sql, selectionArgs);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}

	public static long getArtistIdFromEvent(Database database, long eventId) {
		// Returns 0 when the event is missing, the same value a stored ArtistId of 0 would give.
		final String sql = "Select ArtistId FROM Events WHERE EventId=?";
		final String[] selectionArgs = new String[] { String.valueOf(eventId) };

		Cursor cursor = database.rawQuery(sql, selectionArgs);
		try {
			if (!cursor.moveToFirst()) {
				return 0;
			}

			return cursor.getLong(0);
		} finally {
			cursor.close();
		}
	}

	public static List<Long> getEventArtists(Database database, long eventId) {
		// Only link rows are read. The primary artist in Events.ArtistId is included only if it
		// also has an EventArtists row.
		final String sql = "SELECT ArtistId FROM EventArtists WHERE EventId=?";
		final String[] selectionArgs = new String[] { String.valueOf(eventId) };

		return convertCursorToIds(database.rawQuery(sql, selectionArgs));
	}

	public static List<Long> getDirtyLikedArtists(Database database) {
		// Selects artists whose like state is flagged dirty, whatever IsLiked holds.
		final String sql = "SELECT ArtistId FROM Artists WHERE IsDirty=1";
		return convertCursorToIds(database.rawQuery(sql));
	}

	public static List<Long> getDirtyOrLikedArtists(Database database) {
		// Each artist appears once even when both flags are set.
		final String sql = "SELECT ArtistId FROM Artists WHERE IsDirty=1 OR IsLiked=1";
		return convertCursorToIds(database.rawQuery(sql));
	}

	public static ArrayList<Long> getAllArtists(Database database) {
		// Every artist id, unordered.
		final Cursor cursor = database.rawQuery("SELECT ArtistId FROM Artists");
		return convertCursorToIds(cursor);
	}

    /**
     * Featured Artists
     */
    public static ArrayList<Long> getAllFeaturedArtists(Database database) {
        // Every featured entry id, unordered.
        final Cursor cursor = database.rawQuery("SELECT FeaturedArtistId FROM FeaturedArtists");
        return convertCursorToIds(cursor);
    }

	/**
	 * Get the artists of all events whose event type is named "DJs"; none when there is no such
	 * type.
	 */
	public static List<Long> getDJs(Database database) {
		final String djEventTypeSql = "SELECT EventTypeId FROM EventTypes WHERE EventTypeName='DJs'";
		Cursor djEventType = database.rawQuery(djEventTypeSql);

		try {
			if (!djEventType.moveToFirst()) {
				return new ArrayList<>();
			}
			// Only the first type named exactly 'DJs' is used. The result holds one ArtistId per
			// event of that type, so an artist with several DJ sets appears several times.
			final long eventTypeId = djEventType.getLong(0);
			final String sql = "SELECT ArtistId FROM Events WHERE EventTypeId=".concat(String.valueOf(eventTypeId));

			// The second cursor goes to convertCursorToIds, which closes it; the finally block
			// closes only the type cursor.
			return convertCursorToIds(database.rawQuery(sql));
		} finally {
			djEventType.close();
		}
	}

	public static String getEventTypeName(Database database, Long eventTypeId) {
		// The boxed id is concatenated, so a null eventTypeId puts the SQL keyword NULL into the
		// comparison. "= NULL" is never true, so the method then returns null.
		final String sql = "SELECT EventTypeName FROM EventTypes WHERE EventTypeId=".concat(String.valueOf(eventTypeId));

		Cursor cursor = database.rawQuery(sql);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}

			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}

	public static String getEventTypeColor(Database database, Long eventTypeId) {
		// Same lookup as getEventTypeName, returning the color column instead.
		final String sql = "SELECT EventTypeColor FROM EventTypes WHERE EventTypeId=".concat(String.valueOf(eventTypeId));

		Cursor cursor = database.rawQuery(sql);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}

			String color = cursor.getString(0);
			// Adds a leading '#' only when it is missing: "FF8800" becomes "#FF8800", "#FF8800"
			// stays as it is, and null or "" pass through unchanged.
			if (color != null && !color.isEmpty() && !color.startsWith("#")) {
				color = "#".concat(color);
			}

			return color;
		} finally {
			cursor.close();
		}
	}

	public static List<Long> getArtistsFromEventType(Database database, long eventTypeId) {
		// One ArtistId per event of the type, so repeats are possible.
		final String sql = "SELECT ArtistId FROM Events WHERE EventTypeId=".concat(String.valueOf(eventTypeId));
		return convertCursorToIds(database.rawQuery(sql));
	}

	public static long getFeaturedArtist(Database database) {
		// The comparison uses festival time, the same clock as the Start and End columns.
		final long time = TimeUtils.getCurrentUserTimeAsFestivalTime();

		// Find a featured artist whose start and end are both not yet past
		String query = "SELECT FeaturedArtistId FROM FeaturedArtists WHERE Start >= " + time + " AND End > " + time;
		// Start >= time picks entries that have not started yet. There is no ORDER BY, so when
		// several qualify, the first row SQLite returns wins.
		Cursor cursor = database.rawQuery(query);

		try {
			// Returning inside try still runs finally, so this cursor is closed before any
			// fallback query opens.
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}

		// Fall back to the featured artist with the latest end
		query = "SELECT * FROM FeaturedArtists ORDER BY End DESC";
		cursor = database.rawQuery(query);

		try {
			if (cursor.moveToFirst()) {
				// The column is looked up by name because SELECT * does not fix FeaturedArtistId
				// to a position.
				return cursor.getLong(cursor.getColumnIndex("FeaturedArtistId"));
			}
		} finally {
			cursor.close();
		}

		// -1 is returned only when the FeaturedArtists table has no rows.
		return -1;
	}

    /**
     * Categories
     */
    public static List<Categories> getAllCategoriesWithParents(Database database) {
        // IS NOT 0, unlike != 0, is true for NULL, so categories with a NULL ParentCategoryId are
        // included along with those that have a real parent.
        final Cursor cursor = database.rawQuery("SELECT * FROM Categories WHERE ParentCategoryId IS NOT 0");
        List<Categories> categoryList = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {
                    // Categories.LOADER builds each model from the full row, so it depends on the
                    // column set that SELECT * returns.
                    categoryList.add(Categories.LOADER.loadModel(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return categoryList;
    }

    public static String getCategoryNameFromCategoryId(Database database, long categoryId) {
        // Returns null when no category has this id.
        final String sql = "SELECT CategoryName FROM Categories WHERE CategoryId=?";
        final String[] selectionArgs = new String[]{String.valueOf(categoryId)};

        Cursor cursor = database.rawQuery(sql, selectionArgs);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Category and Metadata methods
     */
	public static String getPOINameFromPOIId(Database database, long id) {
		// Returns null for an unknown pin id.
		final String sql = "SELECT MapPinName FROM POI WHERE MapPinId=?";
		final String[] selectionArgs = new String[] { String.valueOf(id) };

		Cursor cursor = database.rawQuery(sql, selectionArgs);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}

			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}

	public static int getPOISortOrderFromCategoryId(Database database, long id) {
		// Returns 0 for a missing category, the same value a stored SortOrder of 0 gives.
		final String sql = "SELECT SortOrder FROM MapPinCategories WHERE MapPinCategoryId=?";
		final String[] selectionArgs = new String[] { String.valueOf(id) };

		Cursor cursor = database.rawQuery(sql, selectionArgs);
		try {
			if (!cursor.moveToFirst()) {
				return 0;
			}

			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	public static MapPinTypes getPoiStartSortOrderFromCategoryId(Database database, long id) {
		// Only the first row is used: when a category has several types, the first type SQLite
		// returns supplies both values.
		final String sql = "SELECT MapPinTypeId, StartSortTypeId FROM MapPinTypes WHERE MapPinCategoryId=?";
		final String[] selectionArgs = new String[] { String.valueOf(id) };

		Cursor cursor = database.rawQuery(sql, selectionArgs);
		MapPinTypes mapPinTypes = new MapPinTypes();
		try {
			if (cursor.moveToFirst()) {
				long typeId = cursor.getLong(cursor.getColumnIndex("MapPinTypeId"));
				int startSortTypeId = cursor.getInt(cursor.getColumnIndex("StartSortTypeId"));
				mapPinTypes.setId(typeId);
				mapPinTypes.setStartSortTypeId(startSortTypeId);
				return mapPinTypes;

			}
		} finally {
			cursor.close();
		}
		// A category with no types yields an empty MapPinTypes rather than null.
		return mapPinTypes;
	}

	public static List<Long> getAllSortedMapPinIds(Database database, long typeId) {
		// typeId is concatenated as a long, and the pins come back in ascending SortOrder.
		final String sql = "SELECT MapPinId FROM POI" +
				" WHERE MapPinTypeId = " + typeId + " ORDER BY " +
				"SortOrder";
		Cursor cursor = database.rawQuery(sql);
		return convertCursorToIds(cursor);
	}

	public static String getPOICategoryNameFromCategoryId(Database database, long id) {
		// Returns null when no category has this id.
		final String sql = "SELECT MapPinCategoryName FROM MapPinCategories WHERE MapPinCategoryId=?";
		final String[] selectionArgs = new String[] { String.valueOf(id) };

		Cursor cursor = database.rawQuery(sql, selectionArgs);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}

			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}

	public static String getPOITypeNameFromTypeId(Database database, long id) {
		// Returns null when no type has this id.
		final String sql = "SELECT MapPinTypeDisplayName FROM MapPinTypes WHERE MapPinTypeId=?";
		final String[] selectionArgs = new String[] { String.valueOf(id) };

		Cursor cursor = database.rawQuery(sql, selectionArgs);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}

			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * The array is used as the selection arguments for a query with a single placeholder, so it
	 * should hold exactly one name. The result is null, not an empty list, when nothing matches;
	 * otherwise every matching category id is returned.
	 */
	public static List<Long> getPOICategoryIdFromCategoryName(Database database, String[] name) {
		List<Long> list = new ArrayList<>();
		final String sql = "SELECT MapPinCategoryId FROM MapPinCategories WHERE MapPinCategoryName=?";

		Cursor cursor = database.rawQuery(sql, name);
		try {
			if (cursor.moveToFirst()) {
				// Walking with isAfterLast after a successful moveToFirst visits each matching row
				// once.
				while (!cursor.isAfterLast()) {
					list.add(cursor.getLong(0));
					cursor.moveToNext();
				}

			} else
				return null;
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Returns the first match as a boxed Long, or null when none matches.
	 */
	public static Long getPOICategoryIdFromCategoryName(Database database, String name) {
		final String sql = "SELECT MapPinCategoryId FROM MapPinCategories WHERE MapPinCategoryName=?";

		Cursor cursor = database.rawQuery(sql, new String[]{name});
		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			} else
				return null;
		} finally {
			cursor.close();
		}
	}

	public static String getPOICategoryNameFromTypeName(Database database, String name) {
		// Goes from a type name to a category name in two steps. The type's MapPinCategoryId is
		// read as an int, then getPOICategoryNameFromCategoryId runs a second query while this
		// cursor is still open; finally closes it after the nested call returns.
		final String sql = "SELECT MapPinCategoryId FROM MapPinTypes WHERE MapPinTypeName=?";

		Cursor cursor = database.rawQuery(sql, new String[]{name});
		try {
			if (cursor.moveToFirst()) {
				int id = cursor.getInt(0);
				return getPOICategoryNameFromCategoryId(database, id);
			} else
				return null;
		} finally {
			cursor.close();
		}
	}

	public static String getPOICategoryNameFromTypeId(Database database, long id) {
		// Same two-step lookup, starting from a type id instead of a type name.
		final String sql = "SELECT MapPinCategoryId FROM MapPinTypes WHERE MapPinTypeId=?";

		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
		try {
			if (cursor.moveToFirst()) {
				int categoryId = cursor.getInt(0);
				return getPOICategoryNameFromCategoryId(database, categoryId);
			} else
				return null;
		} finally {
			cursor.close();
		}
	}

	public static String getPOITypeNameFromTypeId(Database database, String name) {
		// The string is bound as the MapPinTypeId parameter, so it must be the id in text form,
		// such as "12", not a type name.
		final String sql = "SELECT MapPinTypeDisplayName FROM MapPinTypes WHERE MapPinTypeId=?";

		Cursor cursor = database.rawQuery(sql, new String[]{name});
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			} else
				return null;
		} finally {
			cursor.close();
		}
	}

	public static Long getPOITypeIdFromTypeName(Database database, String name) {
		// Matches on MapPinTypeDisplayName rather than MapPinTypeName, and returns null when
		// nothing matches.
		final String sql = "SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinTypeDisplayName=?";

		Cursor cursor = database.rawQuery(sql, new String[]{name});
		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			} else
				return null;
		} finally {
			cursor.close();
		}
	}

	public static Long getPOITypeIdFromPOIId(Database database, long id) {
		// Returns null when no pin has this id.
		final String sql = "SELECT MapPinTypeId FROM POI WHERE MapPinId=?";

		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			} else
				return null;
		} finally {
			cursor.close();
		}
	}

	public static String getPOICategoryNameFromPOIId(Database database, long id) {
		// Goes from pin to type to category name. The result is null if the pin is missing, its
		// type has no row, or the category is missing.
		Long typeId = getPOITypeIdFromPOIId(database, id);
		String category = null;

		if (typeId != null)
			category = getPOICategoryNameFromTypeId(database, typeId);

		if (category != null)
			return category;
		else
			return null;
	}

	public static String getParkingDisplayName(Database database, long id) {
		// Returns null for an unknown parking type id.
		final String sql = "SELECT ParkingTypeName FROM ParkingTypes WHERE ParkingTypeId=?";

		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			} else
				return null;
		} finally {
			cursor.close();
		}
	}

	public static Long getParkingTypeId(Database database, String name) {
		// Exact name match; the first match wins, or null if there is none.
		final String sql = "SELECT ParkingTypeId FROM ParkingTypes WHERE ParkingTypeName=?";

		Cursor cursor = database.rawQuery(sql, new String[]{name});
		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			} else
				return null;
		} finally {
			cursor.close();
		}
	}

	public static List<Long> getPOICategoryIds(Database database) {
		// Every map pin category id, unordered.
		final String sql = "SELECT MapPinCategoryId FROM MapPinCategories";

		return convertCursorToIds(database.rawQuery(sql));
	}

	public static List<String> getPOICategoryNames(Database database) {
		// Every category name, in SQLite's order.
		final String sql = "SELECT MapPinCategoryName FROM MapPinCategories";

		return convertCursorToStrings(database.rawQuery(sql));
	}

	public static String getMapPinCategoryNameById(Database database, long mapPinCategoryId) {
		// Returns null when no category has this id.
		final String sql = "SELECT MapPinCategoryName FROM MapPinCategories WHERE MapPinCategoryId=?";
		final String[] selectionArgs = new String[] { String.valueOf(mapPinCategoryId) };

		Cursor cursor = database.rawQuery(sql, selectionArgs);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}

			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}

	public static List<Long> getALlPOIIdsByMapPinTypeName(Database database, String categoryName) {

		// Collects every type id with this MapPinTypeName and passes them to getAllPins, which
		// concatenates each type's pins.
		final String sql = "SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinTypeName=?";
		Cursor cursor = database.rawQuery(sql, new String[]{categoryName});
		List<Long> typeId = convertCursorToIds(cursor);
		return getAllPins(database,typeId);
	}

	public static List<Long> getALlPOIIdsByMapPinTypeDisplayName(Database database, String categoryDisplayName) {

		// Same chain, but the type is matched on its display name.
		final String sql = "SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinTypeDisplayName=?";
		Cursor cursor = database.rawQuery(sql, new String[]{categoryDisplayName});
		List<Long> typeId = convertCursorToIds(cursor);
		return getAllPins(database,typeId);
	}

	public static List<Long> getALlPOIIdsByName(Database database, String categoryName) {

		// Same lookup on MapPinTypeName as getALlPOIIdsByMapPinTypeName.
		final String sql = "SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinTypeName=?";
		Cursor cursor = database.rawQuery(sql, new String[]{categoryName});
		List<Long> typeId = convertCursorToIds(cursor);
		return getAllPins(database,typeId);
	}

	public static List<Long> getAllPOIIdsByCategory(Database database, int categoryId) {
		// Finds every pin type of the category and then collects the pins of each type through
		// getAllPins, grouped by type in the order the types came back.
		final String sql = "SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinCategoryId=?";
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(categoryId)});
		List<Long> typeId = convertCursorToIds(cursor);
		for (int i =0; i<typeId.size(); i++){
			final StringBuilder builder = new StringBuilder();
			builder.append("type_id ");
			builder.append(i);
			builder.append(": ");
			builder.append(typeId.get(i));
		}
		return getAllPins(database,typeId);
	}

	public static List<Long> getAllPOIIdsByType(Database database, long typeId) {
		// Direct pin ids for one type, unordered.
		final String sql = "SELECT MapPinId FROM POI WHERE MapPinTypeId=?";
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(typeId)});
		return convertCursorToIds(cursor);
	}

	public static List<Long> getAllRankedPOIIds(Database database) {
		// Only types with IsGeneric exactly 1 supply pins, collected type by type.
		final String sql = "SELECT MapPinTypeId FROM MapPinTypes WHERE IsGeneric=1";
		List<Long> typeIds = convertCursorToIds(database.rawQuery(sql));

		for (int i =0; i<typeIds.size(); i++){
			final StringBuilder builder = new StringBuilder();
			builder.append("type_id ");
			builder.append(i);
			builder.append(": ");
			builder.append(typeIds.get(i));
		}

		return getAllPins(database, typeIds);
	}

	public static List<Long> getAllMapPinItemIds(Database database) {
		// Every menu item id, unordered.
		final String sql = "SELECT MapPinItemId FROM MapPinItem";
		return convertCursorToIds(database.rawQuery(sql));
	}

	public static List<Long> getMapPinItemsFromMapPinCategory(Database database, long mapPinCategoryId) {
		// Goes from category to pin types to pins to menu items, appending each pin's items in
		// MapPinItemSort order. The category id is narrowed to an int for getAllPOIIdsByCategory,
		// so it must fit in an int.
		List<Long> mapPinItemIds = new ArrayList<>();

		List<Long> mapPinIds = getAllPOIIdsByCategory(database, (int)mapPinCategoryId);
		for (Long pinId : mapPinIds) {
			List<Long> mapPinItems = getAllMapPinItemIdsByPOIId(database, pinId);
			mapPinItemIds.addAll(mapPinItems);
		}

		return mapPinItemIds;
	}

	public static List<Long> getAllMapPinItemIdsByPOIId(Database database, long id) {
		final String sql = "SELECT MapPinItemId, MapPinItemSort FROM MapPinItem WHERE MapPinId=? ORDER BY MapPinItemSort ASC";
		// MapPinItemSort is selected along with the id, but convertCursorToIds reads only column
		// 0, the item id.
		return convertCursorToIds(database.rawQuery(sql, new String[]{String.valueOf(id)}));
	}

	public static List<Long> getAllMapPinItemIdsUserMenu(Database database) {
		// Items with IsUserMenu exactly 1.
		final String sql = "SELECT MapPinItemId FROM MapPinItem WHERE IsUserMenu=1";
		return convertCursorToIds(database.rawQuery(sql));
	}

	public static List<Long> getAllMapPinItemIdsUserTried(Database database) {
		// Items with IsUserTried exactly 1.
		final String sql = "SELECT MapPinItemId FROM MapPinItem WHERE IsUserTried=1";
		return convertCursorToIds(database.rawQuery(sql));
	}

	public static List<Long> getDirtyTriedMapPinItemIds(Database database) {
		// Items whose state is flagged dirty, whatever their tried or menu flags.
		final String sql = "SELECT MapPinItemId FROM MapPinItem WHERE IsDirty=1";
		return convertCursorToIds(database.rawQuery(sql));
	}

	public static List<Long> getMenuTriedOrDirtyMapPinItemIds(Database database) {
		// Each item appears once even when several of the three flags are set.
		final String sql = "SELECT MapPinItemId FROM MapPinItem WHERE IsDirty=1 OR IsUserTried=1 OR IsUserMenu=1";
		return convertCursorToIds(database.rawQuery(sql));
	}

	public static List<Long> getAllVendorIds(Database database) {
		// Takes the first MapPinTypeId of the type named "Vendors" and returns the pins of that
		// type; none when there is no such type.
		final String selection = "SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinTypeName=\"Vendors\"";

		Cursor vendorsType = database.rawQuery(selection);
		try {
			if (!vendorsType.moveToFirst()) {
				return new ArrayList<>();
			}
			// The type id is read as an int and widened back to a long for getAllPOIIdsByType.
			final int vendorsTypeId = vendorsType.getInt(0);

			return getAllPOIIdsByType(database, vendorsTypeId);
		} finally {
			vendorsType.close();
		}
	}

	public static List<Long> getAllSubTypeIdsForPoiId(Database database, long poiId) {

		// Subtype ids of one pin, in SQLite's order.
		final String sql = "SELECT SubTypeId FROM MapPinSubType WHERE MapPinId=?";
		List<Long> subTypeId = convertCursorToIds(database.rawQuery(sql, new String[]{String.valueOf(poiId)}));
		for (int i = 0; i<subTypeId.size(); i++){
			final StringBuilder builder = new StringBuilder();
			builder.append("SubTypeId ");
			builder.append(i);
			builder.append(": ");
			builder.append(subTypeId.get(i));
		}
		return subTypeId;
	}

	public static List<SubTypes> getAllSubTypes(Database database) {
		List<SubTypes> list = new ArrayList<>();
		// Rows are read by position: column 0 as the id and column 1 as the name, so the SubType
		// table's first two columns must be in that order. Every subtype starts out unselected.
		final String sql = "SELECT * FROM SubType";
		Cursor cursor = database.rawQuery(sql);
		try {
			if (cursor.moveToFirst()) {
				do {
					list.add(new SubTypes(cursor.getLong(0), cursor.getString(1), false));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public static ArrayList<MapPinTypes> getAllMapPinTypes(Database database) {
		// Each row is loaded through MapPinTypes.LOADER, which reads the full row.
		final String sql = "SELECT * FROM MapPinTypes";
		final Cursor cursor = database.rawQuery(sql);
		ArrayList<MapPinTypes> allMapPinTypes = new ArrayList<>();
		try {
			if (cursor.moveToFirst()) {
				do {
					allMapPinTypes.add(MapPinTypes.LOADER.loadModel(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return allMapPinTypes;
	}

	public static ArrayList<String> getAllMapPinCategoryNames(Database database) {
		// The same query as getPOICategoryNames, returned as an ArrayList.
		final String sql = "SELECT MapPinCategoryName FROM MapPinCategories";
		return convertCursorToStrings(database.rawQuery(sql));
	}

	public static List<Long> getMapPinTypeIdsByCategory(Database database, long categoryId) {
		// Type ids of one category, unordered.
		final String sql = "SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinCategoryId=?";
		final String[] selectionArgs = new String[] { String.valueOf(categoryId) };

		return convertCursorToIds(database.rawQuery(sql, selectionArgs));
	}

	public static List<Long> getMapPinIdsBySubTypeId(Database database, long id) {
		// Reverse lookup from a subtype to the pins tagged with it.
		final String sql = "SELECT MapPinId FROM MapPinSubType WHERE SubTypeId=?";
		final String[] selectionArgs = new String[] { String.valueOf(id) };

		return convertCursorToIds(database.rawQuery(sql, selectionArgs));
	}

	public static List<Long> getAllMapPinTypeIds(Database database) {
		// Every pin type id, unordered.
		final String sql = "SELECT MapPinTypeId FROM MapPinTypes";

		return convertCursorToIds(database.rawQuery(sql));
	}

	public static List<Long> getMapPinCategoryIdsByMapPinTypeId(Database database, long mapPinTypeId) {
		// Returns a list because the query does not assume a single row per type id; an unknown id
		// gives an empty list.
		final String sql = "SELECT MapPinCategoryId FROM MapPinTypes WHERE MapPinTypeId=?";
		final String[] selectionArgs = new String[] { String.valueOf(mapPinTypeId) };

		return convertCursorToIds(database.rawQuery(sql, selectionArgs));
	}

	public static ArrayList<String> getMapPinTypeDisplayNamesByCategory(Database database, long categoryId) {
		// Display names of the category's types, in SQLite's order.
		final String sql = "SELECT MapPinTypeDisplayName FROM MapPinTypes WHERE MapPinCategoryId=?";
		final String[] selectionArgs = new String[] { String.valueOf(categoryId) };

		return convertCursorToStrings(database.rawQuery(sql, selectionArgs));
	}

	// Loads every map pin type; categoryId is not used in the query
	public static ArrayList<MapPinTypes> getMapPinTypesByCategory(Database database, long categoryId) {
		final String sql = "SELECT * FROM MapPinTypes";
		final Cursor cursor = database.rawQuery(sql);
		ArrayList<MapPinTypes> allMapPinTypes = new ArrayList<>();
		// A null cursor leaves the list empty instead of throwing.
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						allMapPinTypes.add(MapPinTypes.LOADER.loadModel(cursor));
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();

			}
		}
		return allMapPinTypes;
	}

	public static List<Long> getMapPinsByMapPinTypeId(Database database, long mapPinTypeId) {
		// Direct pin ids for one type, unordered.
		final String sql = "SELECT MapPinId FROM POI WHERE MapPinTypeId=?";
		final String[] selectionArgs = new String[] { String.valueOf(mapPinTypeId) };

		return convertCursorToIds(database.rawQuery(sql, selectionArgs));
	}

	/**
	 * Runs one query per type id and concatenates the pin ids in the order of typeId. An empty
	 * typeId list returns an empty list without running any query.
	 */
	public static List<Long> getAllPins(Database data, List<Long> typeId) {
		List<Long> response = new ArrayList<>();

		for (final Long aTypeId : typeId) {
			List<Long> values = convertCursorToIds(data.rawQuery("SELECT MapPinId "
							+ "FROM POI WHERE "
							+ "MapPinTypeId=?",
					new String[]{Long.toString(aTypeId)}));

			final StringBuilder sb = new StringBuilder();
			sb.append("Found ")
					.append(values.size())
					.append(" matching pins for category ")
					.append(typeId.get(0));

			response.addAll(values);
		}

		return response;
	}

	/**
	 * Resolves the names to category ids, each category to its pin types, and those types to pins.
	 * The result is null when no category matches, or when any step throws, because
	 * pinsForCategoryIds is set only after getAllPins returns. A matching category with no types
	 * gives an empty list.
	 */
	public static List<Long> getAllPOIsByGivenCategoryNames(Database database, String[] name) {
		List<Long> categoryIds, pinsForCategoryIds = null;
		try {
			categoryIds = getPOICategoryIdFromCategoryName(database, name);
			if (categoryIds != null) {
				final ArrayList<Long> typeIds = new ArrayList<>();
				for (Long id : categoryIds)
					typeIds.addAll(getMapPinTypeIdsByCategory(database, id));

				pinsForCategoryIds = getAllPins(database, typeIds);

			} else
				return null;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return pinsForCategoryIds;
	}


	/**
	 * Parking methods
	 */
	public static List<Long> getAllParking(Database database) {
		// Every parking id, unordered.
		final String sql = "SELECT ParkingId FROM Parking";
		return convertCursorToIds(database.rawQuery(sql));
	}

	public static List<ParkingTypes> getAllParkingTypes(Database database) {
		List<ParkingTypes> list = new ArrayList<>();
		// The table name comes from ParkingTypes.LOADER, so the query always reads the table that
		// loader models.
		final String sql = "SELECT * FROM " + ParkingTypes.LOADER.getTableName();
		Cursor cursor = database.rawQuery(sql);
		try {
			if (cursor.moveToFirst()) {
				do {
					list.add(ParkingTypes.LOADER.loadModel(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return list;
	}


	public static List<Long> getSpecificParking(Database database, final long parkingTypeId )  {
		// Parking ids for one type, with the type id bound as a parameter.
		final String sql = "SELECT ParkingId FROM Parking WHERE ParkingTypeId = ?";
		return convertCursorToIds(database.rawQuery(sql, new String[] {Long.toString(parkingTypeId)}));

	}

    /**
     * Review methods
     */
    public static List<ReviewModel> getReviewsByPOI(Database database, long id) {
        // Filters VendorReviews on VendorId equal to the given id, so the pin id is used as the
        // vendor id.
        final List<ReviewModel> vendorReviews = new ArrayList<>();

        final String[] selectionArgs = new String[]{Long.toString(id)};
        // Null columns means all columns, which VendorReview.LOADER reads from each row.
        final Cursor cursor = database.query("VendorReviews", null, "VendorId=?", selectionArgs, null, null, null);
        try {
            // The result of moveToFirst isn't needed: on an empty cursor isAfterLast is already
            // true, so the loop does not run.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                vendorReviews.add(VendorReview.LOADER.loadModel(cursor));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return vendorReviews;
    }

    public static List<ReviewModel> getReviewsByEvent(Database database, final long eventId) {
        final List<ReviewModel> eventReviews = new ArrayList<>();

        // Leaves out reviews whose text is empty, NULL or the literal string 'null', so only
        // reviews with real text come back.
        final String where = "EventId=? AND ReviewText!='' AND ReviewText IS NOT NULL AND ReviewText!='null'";
        final String[] selectionArgs = new String[]{Long.toString(eventId)};
        final Cursor cursor = database.query("EventReviews", null, where, selectionArgs, null, null, null);

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                eventReviews.add(EventReview.LOADER.loadModel(cursor));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return eventReviews;
    }

    /**
     * Vendor reviews
     */
    public static ArrayList<Long> getAllVendorReviews(Database database) {
        // Every vendor review id, unordered.
        final Cursor cursor = database.rawQuery("SELECT ReviewId FROM VendorReviews");
        return convertCursorToIds(cursor);
    }

    /**
     * Vendor Food Types
     */
    public static ArrayList<Long> getAllVendorFoodTypes(Database database) {
        // Every vendor food type id, unordered.
        final Cursor cursor = database.rawQuery("SELECT VendorFoodTypeId FROM VendorFoodTypes");
        return convertCursorToIds(cursor);
    }

	/**
	 * Map Pin Address methods
	 */
	public static MapPinAddress getMapPinAddressFromPoiId(Database database, long id) {
		// Only the first address row is loaded. A loader exception gives null just like a missing
		// row, so callers can't tell the two apart.
		final String sql = "SELECT * FROM MapPinAddress WHERE MapPinId=?";
		final String[] selectionArgs = new String[] { String.valueOf(id) };
		MapPinAddress address = null;

		Cursor cursor = database.rawQuery(sql, selectionArgs);
		try {
			if(cursor.moveToFirst()) {
				try {
					address = MapPinAddress.LOADER.loadModel(cursor);
				} catch (Exception e) {
					address = null;
				}
			}
		} finally {
			cursor.close();
		}

		return address;
	}

	public static List<Long> getAllPOIIds(Database database) {
		// Every pin id, unordered.
		final String sql = "SELECT MapPinId FROM POI";
		return convertCursorToIds(database.rawQuery(sql));
	}
	public static ArrayList<Long> getAllFoodTypes(Database database) {
		// Every food type id, unordered.
		final Cursor cursor = database.rawQuery("SELECT FoodTypeId FROM FoodTypes");
		return convertCursorToIds(cursor);
	}

	public static ArrayList<Long> getAllMapPinModels(Database database) {
		// Every MapPinModels pin id, unordered.
		final Cursor cursor = database.rawQuery("SELECT MapPinId FROM MapPinModels");
		return convertCursorToIds(cursor);
	}

	/**
	 * Get all partners
	 */
	public static List<Long> getPartners(Database database) {
		// Every partner id, unordered.
		final Cursor cursor = database.rawQuery("SELECT PartnerId FROM Partners");
		return convertCursorToIds(cursor);
	}

	/**
	 * Get Sponsor info
	 */
	public static List<Long> getSponsors(Database database) {
		// Every sponsor id, unordered.
		final Cursor cursor = database.rawQuery("SELECT SponsorId FROM Sponsors");
		return convertCursorToIds(cursor);
	}

	public static List<String> getSponsorNames(Database database) {
		// Names, images and urls are fetched in separate queries without ORDER BY, so pairing them
		// by index relies on SQLite returning the rows in the same order each time.
		final Cursor cursor = database.rawQuery("SELECT SponsorName FROM Sponsors");
		return convertCursorToStrings(cursor);
	}

	public static List<String> getSponsorImages(Database database) {
		// Read in the same row order as getSponsorNames so that indexes line up.
		final Cursor cursor = database.rawQuery("SELECT SponsorImage FROM Sponsors");
		return convertCursorToStrings(cursor);
	}

	public static List<String> getSponsorUrl(Database database) {
		// The third list of the set, paired by index with the names and images.
		final Cursor cursor = database.rawQuery("SELECT SponsorUrl FROM Sponsors");
		return convertCursorToStrings(cursor);
	}

	/**
	 * News
	 */
	public static ArrayList<Long> getAllFeeds() {
		Database database;
		// The global database is used only when the app runs in FEST_PROMOTER mode and the active
		// app's preferences enable master app news; otherwise the current app's database. The same
		// choice is repeated in each news and feed method below.
		if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
			database = DatabaseFactory.getGlobalDatabase();
		} else {
			database = DatabaseFactory.getAppDatabase();
		}

		// Every feed id in the chosen database, unordered.
		final Cursor cursor = database.rawQuery("SELECT AppFeedId FROM Feeds");
		return convertCursorToIds(cursor);
	}

    public static ArrayList<Long> getNotificationFeeds() {
        Database database;
        if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
            database = DatabaseFactory.getGlobalDatabase();
        } else {
            database = DatabaseFactory.getAppDatabase();
        }

        // IS works like = here but is also true when both sides are NULL; against these literals
        // it picks the feeds named exactly 'Push' and 'DeepLinkPush'.
        final Cursor cursor = database.rawQuery("SELECT AppFeedId FROM Feeds WHERE FeedName IS 'Push' OR FeedName IS 'DeepLinkPush'");
        return convertCursorToIds(cursor);
    }

	public static ArrayList<Long> getAllFaqs(Database database) {
		// Every FAQ id, unordered.
		final Cursor cursor = database.rawQuery("SELECT FaqId FROM Faq");
		return convertCursorToIds(cursor);
	}

	public static ArrayList<FaqCategory> getAllFaqCategories(Database database) {
		ArrayList<FaqCategory> faqs = new ArrayList<>();
		// Each category row is loaded through FaqCategory.LOADER.
		final Cursor cursor = database.rawQuery("SELECT * FROM FaqCategory");
		try {
			if (cursor.moveToFirst()) {
				do {
					faqs.add(FaqCategory.LOADER.loadModel(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return faqs;
	}

	public static List<Faq> getAllFaqsForCategory(Database database, long categoryId) {
		// FAQs of one category, loaded in full through Faq.LOADER.
		final Cursor cursor = database.rawQuery("SELECT * FROM Faq WHERE FaqCategoryId=?",
				new String[] { String.valueOf(categoryId) });
		List<Faq> faqs = new ArrayList<>();
		try {
			if (cursor.moveToFirst()) {
				do {
					faqs.add(Faq.LOADER.loadModel(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return faqs;
	}

	public static int getFaqCategoryCount(Database database, long categoryId) {
		// Counts by fetching the matching ids and reading getCount; a category without FAQs gives
		// 0.
		final Cursor cursor = database.rawQuery("SELECT FaqId FROM Faq WHERE FaqCategoryId=?",
				new String[] { String.valueOf(categoryId) });
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Two lookups: the FAQ's category id, then that category's name. The FAQ and its category must
	 * both exist, because moveToFirst's result is ignored and reading from an empty cursor throws.
	 */
	public static String getCategoryFromFaq(Database database, long faqId) {
		long categoryId = 0;
		Cursor cursor = database.rawQuery("SELECT FaqCategoryId FROM Faq WHERE FaqId=?",
				new String[] { String.valueOf(faqId) });
		try {
			cursor.moveToFirst();
			categoryId = cursor.getLong(0);
		} finally {
			cursor.close();
		}

		cursor = database.rawQuery("SELECT CategoryName FROM FaqCategory WHERE FaqCategoryId=?",
				new String[] { String.valueOf(categoryId) });
		try {
			cursor.moveToFirst();
			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}

	public static ArrayList<Long> getAllNews() {
		Database database;
		// The same global-or-app database choice as getAllFeeds.
		if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
			database = DatabaseFactory.getGlobalDatabase();
		} else {
			database = DatabaseFactory.getAppDatabase();
		}

		// Newest first, by CreatedDate.
		final Cursor cursor = database.rawQuery("SELECT NewsId FROM News ORDER BY CreatedDate DESC");
		return convertCursorToIds(cursor);
	}

	/**
	 * notificationOrFeed is a comma-separated list of feed ids, such as "3,5", spliced into the IN
	 * clause. DeviceType IS NOT 'IOS' keeps rows whose DeviceType is NULL as well as rows for any
	 * other device type.
	 */
	public static ArrayList<Long> getAllNotifications(String notificationOrFeed) {
		Database database;
		if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
			database = DatabaseFactory.getGlobalDatabase();
		} else {
			database = DatabaseFactory.getAppDatabase();
		}

		final String sql = "SELECT NewsId FROM News" +
                " WHERE FeedId IN (" + notificationOrFeed + ") AND DeviceType IS NOT 'IOS'" +
                " ORDER BY CreatedDate DESC";
		String.format("getAllNotifications SQL:%s", sql);
		// Newest first, like getAllNews.
		final Cursor cursor = database.rawQuery(sql);
		return convertCursorToIds(cursor);
	}

	/**
	 * appIndex chooses the app database only in the non-global branch; the global branch ignores
	 * it.
	 */
	public static long getPushFeedId(int appIndex) {
		Database database;
		if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
			database = DatabaseFactory.getGlobalDatabase();
		} else {
			database = DatabaseFactory.getAppDatabase(appIndex);
		}

		final Cursor pushCursor = database.rawQuery("SELECT AppFeedId FROM Feeds WHERE FeedName IS 'Push' LIMIT 1");
		// LIMIT 1 and get(0) expect a 'Push' feed to exist. With none, the list is empty and
		// get(0) throws IndexOutOfBoundsException.
		return convertCursorToIds(pushCursor).get(0);
	}

	public static long getNewsFeedId(int appIndex) {
		Database database;
		if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
			database = DatabaseFactory.getGlobalDatabase();
		} else {
			database = DatabaseFactory.getAppDatabase(appIndex);
		}

		final Cursor newsCursor = database.rawQuery("SELECT AppFeedId FROM Feeds WHERE FeedName IS 'News' LIMIT 1");
		// Same single-row rule for the 'News' feed: get(0) throws when it is missing.
		return convertCursorToIds(newsCursor).get(0);
	}

	public static long getDeepLinkPushFeedId(int appIndex) {
		Database database;
		if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
			database = DatabaseFactory.getGlobalDatabase();
		} else {
			database = DatabaseFactory.getAppDatabase(appIndex);
		}

		final Cursor deepLinkPushCursor = database.rawQuery("SELECT AppFeedId FROM Feeds WHERE FeedName IS 'DeepLinkPush' LIMIT 1");
		// Same single-row rule for the 'DeepLinkPush' feed.
		return convertCursorToIds(deepLinkPushCursor).get(0);
	}

	public static int getUnreadNotificationsCount(String feedIds) {
		Database database;
		if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
			database = DatabaseFactory.getGlobalDatabase();
		} else {
			database = DatabaseFactory.getAppDatabase();
		}

		// COUNT(*) always returns one row, so moveToFirst succeeds even with no matches. A NULL
		// HasRead counts as unread, the same as 0.
		final Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM News" +
                " WHERE (FeedId IN (" + feedIds + ")) " +
                "AND (HasRead=0 OR HasRead IS NULL)");
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();

		return count;
	}

	public static void setAllNotificationsToRead(String feedIds) {
		Database database;
		if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
			database = DatabaseFactory.getGlobalDatabase();
		} else {
			database = DatabaseFactory.getAppDatabase();
		}

		// Only rows still unread (0 or NULL) in the listed feeds are set to 1; rows already read
		// are left as they are.
		database.execSQL("UPDATE News" +
                " SET HasRead=1" +
                " WHERE (FeedId IN (" + feedIds + ")) " +
                "AND (HasRead=0 OR HasRead IS NULL)");
	}

	/**
	 * All schedule days, ordered by start.
	 */
	public static List<ScheduleDay> getAllScheduleDays(Database database) {
		final List<ScheduleDay> schedules = new ArrayList<>();
		// Ordered by the start column named by ScheduleDay.getKeyStart().
		final Cursor cursor = database.rawQuery("SELECT * FROM ScheduleDays ORDER BY " + ScheduleDay.getKeyStart() + " ASC");
		try {
			// moveToNext from before the first row covers every row; an empty table gives an empty
			// list.
			while (cursor.moveToNext()) {
				schedules.add(ScheduleDay.LOADER.loadModel(cursor));
			}
		} finally {
			cursor.close();
		}
		return schedules;
	}

	public static long getFestEnd(Database database) {
		// MAX over the table returns a single row, the latest ScheduleDayEnd, which is NULL when
		// the table is empty.
		final Cursor cursor = database.rawQuery("SELECT MAX(ScheduleDayEnd) FROM ScheduleDays");
		try {
			if (!cursor.moveToFirst()) {
				return -1;
			} else {
				return cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
	}


	public static long getFirstTicketDay(Database database) {
		// Returns the smallest ScheduleDayId that has tickets, or -1 when Tickets is empty. The
		// ids are sorted by value, not by the days' start times.
		final Cursor cursor = database.rawQuery("SELECT ScheduleDayId FROM Tickets ORDER BY ScheduleDayId");
		try {
			if (!cursor.moveToFirst()) {
				return -1;
			} else {
				return cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
	}

	public static ArrayList<Long> getScheduleDayStart(Database database, long id) {
		// Returns a list, empty when no day has this id.
		String dayStart = ScheduleDay.getKeyStart();
		Cursor cursor = database.rawQuery("SELECT  " + dayStart + "  FROM ScheduleDays WHERE ScheduleDayId=?",
				new String[] { String.valueOf(id) });

		return convertCursorToIds(cursor);
	}

	public static ArrayList<String> getAllScheduleDayNames(Database database) {
		// Names ordered by day start, so index i matches the i-th day of getAllScheduleDays.
		final String sql = "SELECT ScheduleDayName FROM ScheduleDays ORDER BY " + ScheduleDay.getKeyStart() + " ASC";
		final Cursor cursor = database.rawQuery(sql);
		return convertCursorToStrings(cursor);
	}

    /**
     * Stages
     */

    public static ArrayList<Long> getAllStages(Database database) {
        // DISTINCT stage ids in StageOrder.
        final Cursor cursor = database.rawQuery("SELECT DISTINCT StageId FROM Stages ORDER BY StageOrder ASC");
        return convertCursorToIds(cursor);
    }

    public static String getStageNameById(Database database, long stageId) {
        // Returns null for an unknown stage id.
        String SQL = "Select StageName FROM Stages WHERE StageId=?";
        String[] selectionArgs = new String[]{String.valueOf(stageId)};
        Cursor cursor = database.rawQuery(SQL, selectionArgs);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }

            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    public static StageAddress getStageAddressFromStageId(Database database, long stageId) {
        // Loads every address row of the stage and keeps the last non-null one. A loader exception
        // sets the result to null, but the loop goes on, so a later row can still set it. Rows A
        // (loads) then B (throws) give null; A (throws) then B (loads) give B.
        final String sql = "SELECT * FROM Address WHERE StageId=?";
        final String[] selectionArgs = new String[]{String.valueOf(stageId)};
        final Cursor cursor = database.rawQuery(sql, selectionArgs);
        StageAddress address = null;
		try {
			if (cursor.moveToFirst()) {
				do {
					try {
						StageAddress a = StageAddress.LOADER.loadModel(cursor);
						if (a != null) {
							address = a;
						}
					} catch (Exception e) {
						address = null;
					}
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

        return address;
    }

    public static List<Long> getStageIdsByEventTypeId(Database database, long eventTypeId) {
        // The table name comes from Event.LOADER, and DISTINCT gives each stage once.
        final String sql = "SELECT DISTINCT StageId FROM " + Event.LOADER.getTableName() + " WHERE EventTypeId=?";
        final Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(eventTypeId)});
        return convertCursorToIds(cursor);
    }

    public static List<Long> getStageIdsWithEventTypeIds(Database database, final String filterIds) {
        // filterIds is spliced into the IN list, and each stage appears once.
        final Cursor cursor = database.rawQuery("SELECT DISTINCT StageId FROM " + Event.LOADER.getTableName() + " WHERE EventTypeId IN (" + filterIds + ")");
        return convertCursorToIds(cursor);
    }

    public static List<Long> getStageIdsWithEventTypeId(Database database, final String filterIds) {
        // The same query as getStageIdsWithEventTypeIds, taking a comma-separated list as well.
        final Cursor cursor = database.rawQuery("SELECT DISTINCT StageId FROM " + Event.LOADER.getTableName() + " WHERE EventTypeId IN (" + filterIds + ")");
        return convertCursorToIds(cursor);
    }

    public static List<Long> getStageIdsNotWithEventTypeIds(Database database, final String filterIds) {
        // Stages with at least one event whose type is outside filterIds; events with a NULL type
        // do not count.
        final Cursor cursor = database.rawQuery("SELECT DISTINCT StageId FROM " + Event.LOADER.getTableName() + " WHERE EventTypeId NOT IN (" + filterIds + ")");
        return convertCursorToIds(cursor);
    }

    public static List<Long> getCategorizedStageIds(Database database, final String categoryIds) {
        // Stages that have an event in one of categoryIds, each once and in StageOrder. Stages
        // without events never appear.
        final Cursor cursor = database.rawQuery("SELECT DISTINCT Events.StageId FROM Events INNER JOIN Stages On Stages.StageId = Events.StageId, json_each(CategoryIds) WHERE json_each.value IN (" + categoryIds + ") ORDER BY StageOrder ASC");
        return convertCursorToIds(cursor);
    }

    public static List<Long> getCategorizedStageIdsNotWithEventTypeIds(Database database, final String filterIds, final String categoryIds) {
        // A stage qualifies through any single event that matches a category and has a type
        // outside filterIds.
        final Cursor cursor = database.rawQuery("SELECT DISTINCT Events.StageId FROM Events INNER JOIN Stages On Stages.StageId = Events.StageId, json_each(CategoryIds) WHERE json_each.value IN (" + categoryIds + ") AND EventTypeId NOT IN (" + filterIds + ") ORDER BY StageOrder ASC");
        return convertCursorToIds(cursor);
    }

    public static List<Long> getCategorizedStageIdsWithEventTypeIds(Database database, final String filterIds, final String categoryIds) {
        // A stage qualifies through any single event that matches both a category and a type in
        // filterIds.
        final Cursor cursor = database.rawQuery("SELECT DISTINCT Events.StageId FROM Events INNER JOIN Stages On Stages.StageId = Events.StageId, json_each(CategoryIds) WHERE json_each.value IN (" + categoryIds + ") AND EventTypeId IN (" + filterIds + ") ORDER BY StageOrder ASC");
        return convertCursorToIds(cursor);
    }

    public static List<EventAlert> getEventAlertIds(Database database) {
        List<EventAlert> eventAlerts = new ArrayList<>();

		// Every row of the EventAlert table with all columns; an empty table gives an empty list.
		Cursor cursor = database.query(EventAlert.LOADER.getTableName(), null, null, null, null, null, null);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                eventAlerts.add(EventAlert.LOADER.loadModel(cursor));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return eventAlerts;
    }

	/**
	 * Always reads from DatabaseFactory.getAppDatabase(), ordered by Epoch ascending.
	 */
	public static List<Weathers> getWeathers() {
		final List<Weathers> weatherModels = new ArrayList<>();
		final String sql = "SELECT * FROM Weathers ORDER BY Epoch ASC";
		final Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery(sql);


		// A null cursor gives an empty list instead of throwing.
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						weatherModels.add(Weathers.LOADER.loadModel(cursor));
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}

		return weatherModels;
    }

    /**
     * Maps the table name to a model type through FestApiModel and asks ModelCore for that id. An
     * unknown table, a null model and a load that throws all count as not on the device.
     */
    public static boolean doesItemExistOnDevice(String tableName, long id) {
        final FestApiModel model = FestApiModel.getModel(tableName);
        if (model == null) {
            return false;
        }

        final Model.ModelType modelType = model.getModelType();
        Model data = null;

        try {
            data = ModelCore.getCore().requestModel(modelType, id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data != null;
    }

	/**
	 * Expects the columns in this order: name, id, text, image url. The searchable words are the
	 * name, a space and the cleaned text, and the name is also the key.
	 */
	public static List<SearchResult> getArtistSearchData(Cursor cursor) {
		List<SearchResult> artistSearchData = new ArrayList<>();

		try {
			while (cursor.moveToNext()) {
				final SearchResult searchResult = new SearchResult();

                final String name = cursor.getString(0);
                final long id = cursor.getLong(1);
                final String bio = cursor.getString(2);
                final String imageUrl = cursor.getString(3);

                // The regex removes every tag except anchor tags, and Html.fromHtml then renders
                // the rest as plain text. "<p>Hi <a href='x'>me</a></p>" becomes "Hi <a
                // href='x'>me</a>" and then "Hi me"; a null bio contributes "".
                String biography = (bio != null ? Html.fromHtml(bio.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)", "")).toString() : "");
                String words = name + " " + biography;

                searchResult.setEntityId(id);
                searchResult.setType("ARTIST");
                searchResult.setWords(words);
                searchResult.setKey(name);
                searchResult.setImage(imageUrl);

                artistSearchData.add(searchResult);
			}
		} finally {
			cursor.close();
		}

		return artistSearchData;
	}

	/**
	 * Same column order as artist search data: name, id, notes, image url, tagged "EVENT".
	 */
	public static List<SearchResult> getEventSearchData(Cursor cursor) {
		List<SearchResult> eventSearchData = new ArrayList<>();

		try {
			while (cursor.moveToNext()) {
				final SearchResult searchResult = new SearchResult();

                final String name = cursor.getString(0);
                final long id = cursor.getLong(1);
                final String notes = cursor.getString(2);
                final String imageUrl = cursor.getString(3);

                // Notes are cleaned the same way as bios: tags other than anchors are stripped,
                // then the rest is rendered to plain text.
                String eventNotes = (notes != null ? Html.fromHtml(notes.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)", "")).toString() : "");
                String words = name + " " + eventNotes;

                searchResult.setEntityId(id);
                searchResult.setType("EVENT");
                searchResult.setWords(words);
                searchResult.setKey(name);
                searchResult.setImage(imageUrl);

                eventSearchData.add(searchResult);
			}
		} finally {
			cursor.close();
		}

		return eventSearchData;
	}

	/**
	 * Same column order, with the pin description as the text, tagged "POI".
	 */
	public static List<SearchResult> getPoiSearchData(Cursor cursor) {
		List<SearchResult> poiSearchData = new ArrayList<>();

		try {
			while (cursor.moveToNext()) {
				final SearchResult searchResult = new SearchResult();

                final String name = cursor.getString(0);
                final long id = cursor.getLong(1);
                final String desc = cursor.getString(2);
                final String imageUrl = cursor.getString(3);

                String description = (desc != null ? Html.fromHtml(desc.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)", "")).toString() : "");
                String words = name + " " + description;

                searchResult.setEntityId(id);
                searchResult.setType("POI");
                searchResult.setWords(words);
                searchResult.setKey(name);
                searchResult.setImage(imageUrl);

                poiSearchData.add(searchResult);
			}
		} finally {
			cursor.close();
		}

		return poiSearchData;
	}

	public static List<MapPinCategories> getMapPinCategories(Database database, final String filterIds) {
		List<MapPinCategories> mapPinCategories = new ArrayList<>();

        // filterIds is spliced in as a comma-separated list of category ids.
        final Cursor cursor = database.rawQuery("SELECT * FROM MapPinCategories WHERE MapPinCategoryId IN (" + filterIds + ")");
		try {
			while (cursor.moveToNext()) {
				mapPinCategories.add(MapPinCategories.LOADER.loadModel(cursor));
			}
		} finally {
			cursor.close();
		}

		return mapPinCategories;
	}

	public static List<Map> getMaps(Database database) {
		List<Map> maps = new ArrayList<>();

        // IS 0 matches only a stored 0, so maps with a NULL ParentMapId are left out along with
        // child maps.
        final Cursor cursor = database.rawQuery("SELECT * FROM Maps WHERE ParentMapId IS 0");

		try {
			while (cursor.moveToNext()) {
				maps.add(Map.LOADER.loadModel(cursor));
			}
		} finally {
			cursor.close();
		}

		return maps;
	}

	/**
	 * Runs one query per id, so the results follow the order of mapIds, and ids with no row add
	 * nothing.
	 */
	public static List<Map> getMapsFromIds(Database database, List<Long> mapIds) {
		List<Map> maps = new ArrayList<>();

		for (int i = 0; i < mapIds.size(); i++) {
			// IS compares like = here, with the id bound as text.
			final Cursor cursor = database.rawQuery("SELECT * FROM Maps WHERE MapId IS ?", new String[]{String.valueOf(mapIds.get(i))});

			try {
				while (cursor.moveToNext()) {
					maps.add(Map.LOADER.loadModel(cursor));
				}
			} finally {
				cursor.close();
			}
		}

		return maps;
	}

	public static void dropFacebookFriendLocationTable(Database database) {
		database.delete("FacebookFriendLocation", null);
	}

	public static List<FacebookFriendLocation> getFacebookFriendLocations(Database database) {
		List<FacebookFriendLocation> friends = new ArrayList<>();

		// Each row is loaded in full through FacebookFriendLocation.LOADER.
		final Cursor cursor = database.rawQuery("SELECT * FROM FacebookFriendLocation");
		try {
			while (cursor.moveToNext()) {
				friends.add(FacebookFriendLocation.LOADER.loadModel(cursor));
			}
		} finally {
			cursor.close();
		}

		return friends;
	}

	/**
	 * Each selected category is saved back as unselected with its dirty flag set, one save per row
	 * while the cursor is still open. An exception stops the loop, and the saves already made
	 * stay.
	 */
	public static void deselectAllCategories(Database database) {
        final String SELECT = "SELECT CategoryId FROM SelectedCategory WHERE IsSelected=1";
        final Cursor cursor = database.rawQuery(SELECT);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    final long id = cursor.getLong(0);

                    SelectedCategory category = new SelectedCategory();
                    category.setId(id);
                    category.setIsSelected(false);
					category.setIsDirty(true);
                    category.save(database);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }

	/**
	 * Returns null when no row matches. Only an exact 1 counts as true for either flag.
	 */
	public static SelectedCategory getSelectedCategory(Database database, long categoryId) {
        final String SELECT = "SELECT CategoryId, IsSelected, IsDirty FROM SelectedCategory WHERE CategoryId=".concat(String.valueOf(categoryId));
        final Cursor cursor = database.rawQuery(SELECT);

		SelectedCategory category = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    final long id = cursor.getLong(0);
                    final boolean isSelected = cursor.getInt(1) == 1;
                    final boolean isDirty = cursor.getInt(2) == 1;

                    category = new SelectedCategory();
                    category.setId(id);
                    category.setIsSelected(isSelected);
					category.setIsDirty(isDirty);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

		return category;
	}

	public static List<SelectedCategory> getDirtyCategories(Database database) {
		List<SelectedCategory> list = new ArrayList<>();

		// Only dirty rows are read, so every category returned has its dirty flag set.
		final String SELECT = "SELECT CategoryId, IsSelected FROM SelectedCategory WHERE IsDirty=1";
		final Cursor cursor = database.rawQuery(SELECT);

		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					final long id = cursor.getLong(0);
					final boolean isSelected = cursor.getInt(1) == 1;

					SelectedCategory category = new SelectedCategory();
					category.setId(id);
					category.setIsSelected(isSelected);
					category.setIsDirty(true);

					list.add(category);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}

		return list;
	}

	public static ArrayList<Long> getCategories(Database database) {
        // Conversion goes through Utils.convertCursorToIds rather than this class's helper.
        final Cursor cursor = database.rawQuery("SELECT CategoryId FROM SelectedCategory");
        return Utils.convertCursorToIds(cursor);
    }

	public static ArrayList<Long> getSelectedCategories(Database database) {
		// Only rows with IsSelected exactly 1.
		final Cursor cursor = database.rawQuery("SELECT CategoryId FROM SelectedCategory WHERE IsSelected=1");
		return Utils.convertCursorToIds(cursor);
	}

	/**
	 * For each registered tag, clears the flag and persists its content values into PushTags,
	 * keyed by PushTagId, in the app database for appIndex.
	 */
	public static void unsubscribeFromAllTags (int appIndex) {
		List <PushTag> tags = getAllRegisteredTags(appIndex);
		for (PushTag tag: tags) {
			tag.setRegistered(false);
			ModelCore.getCore().persistData(DatabaseFactory.getAppDatabase(appIndex), "PushTags", "PushTagId", tag.getContentValues());
		}
	}

	public static List<PushTag> getAllRegisteredTags(int appIndex) {
		// Only rows with IsRegistered equal to "1", ordered by PushTagName; the rows are turned
		// into tags by PushTag.convertTagCursorToList.
		final Cursor cursor = DatabaseFactory.getAppDatabase(appIndex).query("PushTags", null, "IsRegistered= ?", new String[]{"1"}, null, null, "PushTagName", null);
		return PushTag.convertTagCursorToList(cursor);
	}

    public static List<Categories> getCategoriesIncluding(Database database, final String categoryIds) {
        List<Categories> categoryList = new ArrayList<>();

        // categoryIds is spliced in as a comma-separated list; the results are sorted by name.
        final Cursor cursor = database.rawQuery("SELECT * FROM Categories WHERE CategoryId IN (" + categoryIds + ") ORDER BY CategoryName ASC");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        categoryList.add(Categories.LOADER.loadModel(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        return categoryList;
    }

    public static List<Categories> getCategoriesExcluding(Database database, final String categoryIds) {
        List<Categories> categoryList = new ArrayList<>();

        // NOT IN leaves out categories whose id is NULL as well as the listed ones.
        final Cursor cursor = database.rawQuery("SELECT * FROM Categories WHERE CategoryId NOT IN (" + categoryIds + ") ORDER BY CategoryName ASC");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        categoryList.add(Categories.LOADER.loadModel(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        return categoryList;
    }

	/**
	 * Both category lists are comma-separated. An artist qualifies when it is in the lineup, is
	 * linked to an event holding one of eventCategoryIds, and itself holds one of
	 * artistCategoryIds. The two json_each joins give many rows per artist, and GROUP BY ArtistId
	 * keeps one.
	 */
	public static List<Artist> getCategorizedLineupArtistsByCategoryIdsIncluding(Database database, final String artistCategoryIds, final String eventCategoryIds) {
		List<Artist> artistList = new ArrayList<>();

		final Cursor cursor = database.rawQuery("SELECT DISTINCT Artists.* FROM Artists INNER JOIN EventArtists ON EventArtists.ArtistId = Artists.ArtistId INNER JOIN Events ON Events.EventId = EventArtists.EventId, json_each(Events.CategoryIds) AS eventTracks, json_each(Artists.CategoryIds) AS artistCategories WHERE eventTracks.value IN (" + eventCategoryIds + ") AND artistCategories.value IN (" + artistCategoryIds + ") AND Artists.IsLineup=1 GROUP BY Artists.ArtistId ORDER BY Artists.ArtistName ASC");
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						artistList.add(Artist.LOADER.loadModel(cursor));
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}

		return artistList;
	}

	public static List<Artist> getCategorizedLineupArtistsByCategoryIdsExcluding(Database database, final String artistCategoryIds, final String eventCategoryIds) {
		List<Artist> artistList = new ArrayList<>();

		// NOT IN applies to each element: an artist with categories [1, 2] still qualifies when
		// artistCategoryIds is "1", because element 2 passes. Only an artist whose every category
		// is excluded drops out.
		final Cursor cursor = database.rawQuery("SELECT DISTINCT Artists.* FROM Artists INNER JOIN EventArtists ON EventArtists.ArtistId = Artists.ArtistId INNER JOIN Events ON Events.EventId = EventArtists.EventId, json_each(Events.CategoryIds) AS eventTracks, json_each(Artists.CategoryIds) AS artistCategories WHERE eventTracks.value IN (" + eventCategoryIds + ") AND artistCategories.value NOT IN (" + artistCategoryIds + ") AND Artists.IsLineup=1 GROUP BY Artists.ArtistId ORDER BY Artists.ArtistName ASC");
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						artistList.add(Artist.LOADER.loadModel(cursor));
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}

		return artistList;
	}

    public static List<Artist> getLineupArtistsByCategoryIdsIncluding(Database database, final String categoryIds) {
        List<Artist> artists = new ArrayList<>();

        // GROUP BY keeps one row per artist. Artists whose CategoryIds is an empty array or NULL
        // give no json_each rows and are never returned.
        final Cursor cursor = database.rawQuery("SELECT DISTINCT * FROM Artists, json_each(Artists.CategoryIds) WHERE json_each.value IN (" + categoryIds + ") AND Artists.IsLineup=1 GROUP BY ArtistId ORDER BY Artists.ArtistName ASC");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        artists.add(Artist.LOADER.loadModel(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        return artists;
    }

    public static List<Artist> getLineupArtistsByCategoryIdsExcluding(Database database, final String categoryIds) {
        List<Artist> artists = new ArrayList<>();

        // The per-element NOT IN rule holds here too: an artist with categories [3, 4] is returned
        // when categoryIds is "3", and one with no categories is not returned.
        final Cursor cursor = database.rawQuery("SELECT DISTINCT * FROM Artists, json_each(Artists.CategoryIds) WHERE json_each.value NOT IN (" + categoryIds + ") AND Artists.IsLineup=1 GROUP BY ArtistId ORDER BY Artists.ArtistName ASC");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        artists.add(Artist.LOADER.loadModel(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        return artists;
    }

}
