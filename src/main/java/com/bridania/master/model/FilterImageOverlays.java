/*
 * Maps overlay rows between JSON, a cursor and the FilterImageOverlays table; the nested loader
 * parses the filter id and image URL, builds the schema, and reads back only the row id. Each row
 * points at one Filters row through FilterId, and a filter may have several overlays because
 * FilterId is not unique.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * An image a photo filter lays over the photo, in the FilterImageOverlays table.
 */
public class FilterImageOverlays extends Model {

    public static final String KEY_TABLE_NAME = "FilterImageOverlays";
    public static final String KEY_ID = "ImageOverlayId";
    public static final String KEY_FILTER_ID = "FilterId";
    public static final String KEY_IMAGE_URL = "ImageUrl";

    public static final FilterImageOverlaysLoader LOADER = new FilterImageOverlaysLoader();

    private long mId;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        // The model type is IMAGE_OVERLAYS, not a name taken from the class, so code that
        // dispatches on ModelType must use this constant for these rows.
        return ModelType.IMAGE_OVERLAYS;
    }

    public static class FilterImageOverlaysLoader extends TableModelLoader {

        private FilterImageOverlaysLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.IMAGE_OVERLAYS);
            putParserHelper(KEY_FILTER_ID, new JsonLongParser(KEY_FILTER_ID));
            putParserHelper(KEY_IMAGE_URL, new JsonStringParser(KEY_IMAGE_URL));
        }

        @Override
        public FilterImageOverlays loadModel(Cursor cursor) {
            FilterImageOverlays filterImageOverlays = new FilterImageOverlays();
            filterImageOverlays.mId = readLong(cursor, KEY_ID);
            return filterImageOverlays;
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_FILTER_ID + " INTEGER," + KEY_IMAGE_URL + " TEXT)";
        }
    }
}
