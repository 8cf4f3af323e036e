/*
 * Ties the generic user flag to events. The scheduled state lives in ScheduledEvents keyed by
 * EventId, each toggle is mirrored to the event table of the app database, and the scheduled ids
 * can be listed in one query.
 */
package com.bridania.master.userdb;

import com.bridania.master.database.Database;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;

import java.util.List;

/**
 * Whether the user has put an event on their schedule.
 */
public class ScheduledEvent extends UserFlag {

    public static final String TABLE_NAME = "ScheduledEvents";
    public static final String KEY_EVENT_ID = "EventId";
    public static final String KEY_IS_SCHEDULED = "IsScheduled";
    public static final String SQL_CREATE_STRING = createTable(TABLE_NAME, KEY_EVENT_ID, KEY_IS_SCHEDULED);

    public ScheduledEvent(long eventId) {
        super(TABLE_NAME, KEY_EVENT_ID, KEY_IS_SCHEDULED, Event.LOADER.getTableName(), eventId);
    }

    public boolean isScheduled() {
        return getFlag();
    }

    public void toggleScheduledEvent() {
        toggle();
    }

    /**
     * Reads only rows whose flag is 1. An event toggled on and then off keeps its row with
     * IsScheduled 0, so it is left out of the list.
     */
    public static List<Long> getScheduledEvents(Database database) {
        return ModelQueries.convertCursorToIds(database.rawQuery(
                "SELECT " + KEY_EVENT_ID + " FROM " + TABLE_NAME + " WHERE " + KEY_IS_SCHEDULED + "=1"));
    }
}
