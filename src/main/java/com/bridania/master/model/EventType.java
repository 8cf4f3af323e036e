/*
 * Maps event types between JSON, a cursor and the EventTypes table, and exposes each one as a
 * FilterableType so a list can offer it by id and name. The nested loader parses name and colour
 * as strings and builds the schema. A model read from a cursor carries only the id and name.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * A kind of event (music, talk, ...) with its colour, in the EventTypes table.
 */
public class EventType extends Model implements FilterableType {

    public static final String KEY_TABLE_NAME = "EventTypes";
    public static final String KEY_ID = "EventTypeId";
    public static final String KEY_NAME = "EventTypeName";
    public static final String KEY_COLOR = "EventTypeColor";

    public static final EventTypeLoader LOADER = new EventTypeLoader();

    private long mId;
    private String mName;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_TYPE;
    }

    /**
     * Implements FilterableType.getName; together with getId, this is all a filter list gets from
     * the type.
     */
    @Override
    public String getName() {
        return mName;
    }

    public static class EventTypeLoader extends TableModelLoader {

        private EventTypeLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.EVENT_TYPE);
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
            putParserHelper(KEY_COLOR, new JsonStringParser(KEY_COLOR));
        }

        @Override
        public EventType loadModel(Cursor cursor) {
            EventType eventType = new EventType();
            eventType.mId = readLong(cursor, KEY_ID);
            eventType.mName = readString(cursor, KEY_NAME);
            return eventType;
        }

        @Override
        public String getSqlCreateString() {
            // The colour column has TEXT affinity, so the colour is held in whatever text form it
            // arrives in.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_NAME + " TEXT," + KEY_COLOR + " TEXT)";
        }
    }
}
