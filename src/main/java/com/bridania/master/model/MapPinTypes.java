/*
 * Stores map pin types in a local table and reads them back as models that hold the id and the
 * start sort type. The loader registers parsers for every non-key column and emits the CREATE
 * statement. A model can also be built without the database through the public default constructor
 * and the two setters.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * A type of map pin within a category, in the MapPinTypes table. StartSortTypeId 8 lists its pins
 * in SortOrder, otherwise by name.
 */
public class MapPinTypes extends Model {

    public static final String KEY_TABLE_NAME = "MapPinTypes";
    public static final String KEY_ID = "MapPinTypeId";
    public static final String KEY_NAME = "MapPinTypeName";
    public static final String KEY_DISPLAY_NAME = "MapPinTypeDisplayName";
    public static final String KEY_CATEGORY_ID = "MapPinCategoryId";
    public static final String KEY_START_SORT_TYPE_ID = "StartSortTypeId";
    public static final String KEY_SORT_ORDER = "SortOrder";
    public static final String KEY_IS_GENERIC = "IsGeneric";
    public static final String KEY_IS_REVIEWABLE = "IsReviewable";

    /**
     * The loader's constructor is private, so this is the only loader instance usable outside the
     * class.
     */
    public static final MapPinTypesLoader LOADER = new MapPinTypesLoader();

    private long mId;
    /**
     * Stays 0 on a model built without a call to setStartSortTypeId, since no constructor sets it.
     */
    private int mStartSortTypeId;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_TYPE;
    }

    public int getStartSortTypeId() {
        return mStartSortTypeId;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setStartSortTypeId(int startSortTypeId) {
        mStartSortTypeId = startSortTypeId;
    }

    public static class MapPinTypesLoader extends TableModelLoader {

        private MapPinTypesLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.MAP_PIN_TYPE);
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
            putParserHelper(KEY_DISPLAY_NAME, new JsonStringParser(KEY_DISPLAY_NAME));
            putParserHelper(KEY_CATEGORY_ID, new JsonLongParser(KEY_CATEGORY_ID));
            // Parsed from JSON as a long, but loadModel reads the stored value back with readInt
            // into an int field.
            putParserHelper(KEY_START_SORT_TYPE_ID, new JsonLongParser(KEY_START_SORT_TYPE_ID));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
            putParserHelper(KEY_IS_GENERIC, new JsonBooleanParser(KEY_IS_GENERIC));
            putParserHelper(KEY_IS_REVIEWABLE, new JsonBooleanParser(KEY_IS_REVIEWABLE));
        }

        @Override
        public MapPinTypes loadModel(Cursor cursor) {
            MapPinTypes mapPinTypes = new MapPinTypes();
            mapPinTypes.mId = readLong(cursor, KEY_ID);
            // The name, display name, category, sort order and the two flags stay in the table.
            mapPinTypes.mStartSortTypeId = readInt(cursor, KEY_START_SORT_TYPE_ID);
            return mapPinTypes;
        }

        @Override
        public String getSqlCreateString() {
            // IF NOT EXISTS leaves a table that already exists untouched, so columns added to this
            // string do not appear in it.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_NAME + " TEXT," + KEY_DISPLAY_NAME + " TEXT," + KEY_CATEGORY_ID + " INTEGER,"
                    + KEY_START_SORT_TYPE_ID + " INTEGER," + KEY_SORT_ORDER + " INTEGER,"
                    + KEY_IS_GENERIC + " BOOLEAN," + KEY_IS_REVIEWABLE + " BOOLEAN)";
        }
    }
}
