/*
 * Maps a map pin's address between a JSON object, a database row and a model object, sharing the
 * address fields and their columns with Address. The JSON constructor fills the id and the address
 * but not the pin id, which the caller sets through setMapPinId. The loader turns rows back into
 * models and supplies the table's CREATE statement.
 */
package com.bridania.master.model;

import android.database.Cursor;

import org.json.JSONObject;

/**
 * The address of a map pin, in the MapPinAddress table; a POI's JSON carries it as an object.
 */
public class MapPinAddress extends Address {

    public static final String KEY_TABLE_NAME = "MapPinAddress";
    public static final String KEY_ID = "MapPinAddressId";
    public static final String KEY_MAP_PIN_ID = "MapPinId";

    public static final MapPinAddressLoader LOADER = new MapPinAddressLoader();

    private long mId;
    private long mMapPinId;

    /**
     * Called only from the loader, which then sets every field itself.
     */
    private MapPinAddress() {
    }

    public MapPinAddress(JSONObject json) {
        // optLong yields 0 when the key is missing or is not a number.
        mId = json.optLong(KEY_ID);
        readAddress(json);
    }

    public void setMapPinId(long mapPinId) {
        mMapPinId = mapPinId;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_ADDRESS;
    }

    public static class MapPinAddressLoader extends AddressLoader {

        private MapPinAddressLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.MAP_PIN_ADDRESS);
            putParserHelper(KEY_MAP_PIN_ID, new JsonLongParser(KEY_MAP_PIN_ID));
        }

        @Override
        public MapPinAddress loadModel(Cursor cursor) {
            MapPinAddress address = readAddress(cursor, new MapPinAddress());
            address.mId = readLong(cursor, KEY_ID);
            address.mMapPinId = readLong(cursor, KEY_MAP_PIN_ID);
            return address;
        }

        @Override
        public String getSqlCreateString() {
            // The inherited address columns in SQL_COLUMNS come after the id and pin id.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_MAP_PIN_ID + " INTEGER," + SQL_COLUMNS + ")";
        }
    }
}
