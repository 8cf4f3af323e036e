/*
 * Maps featured event rows between JSON, a cursor and the FeaturedEvents table; the nested loader
 * parses the event id and sort order, builds the schema, and reads back only the row id. Unlike
 * FeaturedArtist, the key here is a separate id, so the same event can appear in several rows.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * An event the app features, in the FeaturedEvents table.
 */
public class FeaturedEvent extends Model {

    public static final String KEY_TABLE_NAME = "FeaturedEvents";
    public static final String KEY_ID = "FeaturedEventId";
    public static final String KEY_EVENT_ID = "EventId";
    public static final String KEY_SORT_ORDER = "SortOrder";

    public static final FeaturedEventLoader LOADER = new FeaturedEventLoader();

    private long mId;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FEATURED_EVENT;
    }

    public static class FeaturedEventLoader extends TableModelLoader {

        private FeaturedEventLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.FEATURED_EVENT);
            putParserHelper(KEY_EVENT_ID, new JsonLongParser(KEY_EVENT_ID));
            // SortOrder is stored as a number, but nothing in this class orders by it; a query
            // that wants the featured order must add ORDER BY SortOrder itself.
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
        }

        @Override
        public FeaturedEvent loadModel(Cursor cursor) {
            FeaturedEvent featuredEvent = new FeaturedEvent();
            featuredEvent.mId = readLong(cursor, KEY_ID);
            return featuredEvent;
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_EVENT_ID + " INTEGER," + KEY_SORT_ORDER + " INTEGER)";
        }
    }
}
