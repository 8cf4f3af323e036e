/*
 * Maps filter rows between JSON, a cursor and the Filters table; the nested loader parses name and
 * sort order, builds the schema, and reads back only the id. Its model type is FILTERS, which
 * FilterImageOverlays does not share; overlays point to a filter through their FilterId column.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * A photo filter of the camera, in the Filters table.
 */
public class Filter extends Model {

    public static final String KEY_TABLE_NAME = "Filters";
    public static final String KEY_ID = "FilterId";
    public static final String KEY_NAME = "FilterName";
    public static final String KEY_SORT_ORDER = "SortOrder";

    public static final FilterLoader LOADER = new FilterLoader();

    private long mId;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FILTERS;
    }

    public static class FilterLoader extends TableModelLoader {

        private FilterLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.FILTERS);
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
        }

        @Override
        public Filter loadModel(Cursor cursor) {
            Filter filter = new Filter();
            filter.mId = readLong(cursor, KEY_ID);
            return filter;
        }

        @Override
        public String getSqlCreateString() {
            // SortOrder is just a column, so reading filters in order needs an ORDER BY on it in
            // the query.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_NAME + " TEXT," + KEY_SORT_ORDER + " INTEGER)";
        }
    }
}
