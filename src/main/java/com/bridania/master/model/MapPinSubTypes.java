/*
 * Stores the links between map pins and sub-types in a local table. The loader registers parsers
 * for the two link columns, emits the CREATE statement and reads back only the row id into a
 * model.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * Links a map pin to a sub-type, in the MapPinSubType table; the sub-type id is its first column.
 */
public class MapPinSubTypes extends Model {

    public static final String KEY_TABLE_NAME = "MapPinSubType";
    public static final String KEY_SUB_TYPE_ID = "SubTypeId";
    public static final String KEY_MAP_PIN_ID = "MapPinId";
    public static final String KEY_ID = "MapPinSubTypeId";

    /**
     * The private loader constructor makes this the one instance that code outside the class
     * reaches.
     */
    public static final MapPinSubTypesLoader LOADER = new MapPinSubTypesLoader();

    private long mId;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_SUB_TYPE;
    }

    public static class MapPinSubTypesLoader extends TableModelLoader {

        private MapPinSubTypesLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.MAP_PIN_SUB_TYPE);
            putParserHelper(KEY_SUB_TYPE_ID, new JsonLongParser(KEY_SUB_TYPE_ID));
            putParserHelper(KEY_MAP_PIN_ID, new JsonLongParser(KEY_MAP_PIN_ID));
        }

        @Override
        public MapPinSubTypes loadModel(Cursor cursor) {
            MapPinSubTypes mapPinSubTypes = new MapPinSubTypes();
            // SubTypeId and MapPinId are not copied into the model.
            mapPinSubTypes.mId = readLong(cursor, KEY_ID);
            return mapPinSubTypes;
        }

        @Override
        public String getSqlCreateString() {
            // The primary key is the last column, not the first. SQLite accepts that, and SELECT *
            // returns SubTypeId, MapPinId and MapPinSubTypeId in this order.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_SUB_TYPE_ID + " INTEGER,"
                    + KEY_MAP_PIN_ID + " INTEGER," + KEY_ID + " INTEGER PRIMARY KEY)";
        }
    }
}
