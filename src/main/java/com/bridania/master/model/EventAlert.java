/*
 * Maps reminder rows between JSON, a SQLite cursor and the EventAlerts table through the nested
 * loader, which registers a long parser for each non-key column and builds the table schema.
 * Reading goes through getEventAlertFromId, which runs a parameterised query and turns the cursor
 * into models with the shared LOADER. Only the row id is copied into the object, while the event
 * id and alert time stay in the table.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

import java.util.List;

/**
 * A reminder the user set for an event, in the EventAlerts table (AlertTime in UTC seconds).
 */
public class EventAlert extends Model {

    public static final String KEY_TABLE_NAME = "EventAlerts";
    public static final String KEY_ID = "EventAlertId";
    public static final String KEY_EVENT_ID = "EventId";
    public static final String KEY_ALERT_TIME = "AlertTime";

    /**
     * Created once when the class loads and shared by every caller; the loader's private
     * constructor leaves this field as the only instance.
     */
    public static final EventAlertLoader LOADER = new EventAlertLoader();

    private long mId;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_ALERT;
    }

    /**
     * The reminder set for the event, null when there is none.
     */
    public static EventAlert getEventAlertFromId(long eventId) {
        // The event id is passed as a bound argument, not pasted into the SQL. With no ORDER BY,
        // if one event has several rows, SQLite decides which row comes first and is returned.
        List<EventAlert> alerts = LOADER.loadModels(DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM "
                + KEY_TABLE_NAME + " WHERE " + KEY_EVENT_ID + "=?", new String[]{String.valueOf(eventId)}));
        return alerts.isEmpty() ? null : alerts.get(0);
    }

    public static class EventAlertLoader extends TableModelLoader {

        private EventAlertLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.EVENT_ALERT);
            putParserHelper(KEY_EVENT_ID, new JsonLongParser(KEY_EVENT_ID));
            putParserHelper(KEY_ALERT_TIME, new JsonLongParser(KEY_ALERT_TIME));
        }

        @Override
        public EventAlert loadModel(Cursor cursor) {
            EventAlert eventAlert = new EventAlert();
            eventAlert.mId = readLong(cursor, KEY_ID);
            return eventAlert;
        }

        @Override
        public String getSqlCreateString() {
            // EventAlertId as INTEGER PRIMARY KEY becomes the SQLite rowid alias, and IF NOT
            // EXISTS lets this statement run again on an existing database without error.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_EVENT_ID + " INTEGER," + KEY_ALERT_TIME + " INTEGER)";
        }
    }
}
