/*
 * Stores the links between map pin items and sub-types in a local table. The loader registers
 * parsers for the two id columns and emits the CREATE statement. loadModel reads back only the row
 * id, so a loaded model carries no link data.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * Links a map pin item to a sub-type, in the MapPinItemTypes table.
 */
public class MapPinItemTypes extends Model {

    public static final String KEY_TABLE_NAME = "MapPinItemTypes";
    public static final String KEY_ID = "MapPinItemTypeId";
    public static final String KEY_MAP_PIN_ITEM_ID = "MapPinItemId";
    public static final String KEY_SUB_TYPE_ID = "SubTypeId";

    /**
     * A private constructor makes this the single loader instance reachable outside the class.
     */
    public static final MapPinItemTypesLoader LOADER = new MapPinItemTypesLoader();

    private long mId;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_ITEM_TYPE;
    }

    public static class MapPinItemTypesLoader extends TableModelLoader {

        private MapPinItemTypesLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.MAP_PIN_ITEM_TYPE);
            putParserHelper(KEY_MAP_PIN_ITEM_ID, new JsonLongParser(KEY_MAP_PIN_ITEM_ID));
            putParserHelper(KEY_SUB_TYPE_ID, new JsonLongParser(KEY_SUB_TYPE_ID));
        }

        @Override
        public MapPinItemTypes loadModel(Cursor cursor) {
            MapPinItemTypes mapPinItemTypes = new MapPinItemTypes();
            // Only mId is set from the row.
            mapPinItemTypes.mId = readLong(cursor, KEY_ID);
            return mapPinItemTypes;
        }

        @Override
        public String getSqlCreateString() {
            // Both link columns are plain INTEGER with no foreign key, so SQLite does not check
            // that the ids exist.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_MAP_PIN_ITEM_ID + " INTEGER," + KEY_SUB_TYPE_ID + " INTEGER)";
        }
    }
}
