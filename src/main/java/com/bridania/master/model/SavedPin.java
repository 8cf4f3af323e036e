/*
 * Maps the saved pin table. The nested loader registers parsers for name, coordinates and map id,
 * turns a cursor row into a model and supplies the table's CREATE statement. Only the id is read
 * back into the model; the name, coordinates and map id exist only in the table.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * A pin the user dropped and named on a map, in the SavedPin table.
 */
public class SavedPin extends Model {

    public static final String KEY_TABLE_NAME = "SavedPin";
    public static final String KEY_ID = "SavedPinId";
    public static final String KEY_NAME = "Name";
    public static final String KEY_LAT = "Lat";
    public static final String KEY_LONG = "Long";
    public static final String KEY_MAP_ID = "MapId";

    /**
     * The one shared loader; the private constructor allows no other.
     */
    public static final SavedPinLoader LOADER = new SavedPinLoader();

    private long mId;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.SAVED_PIN;
    }

    public static class SavedPinLoader extends TableModelLoader {

        private SavedPinLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.SAVED_PIN);
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
            // Latitude and longitude are parsed as doubles to match the REAL columns below, and
            // the map id as a long for its INTEGER column.
            putParserHelper(KEY_LAT, new JsonDoubleParser(KEY_LAT));
            putParserHelper(KEY_LONG, new JsonDoubleParser(KEY_LONG));
            putParserHelper(KEY_MAP_ID, new JsonLongParser(KEY_MAP_ID));
        }

        @Override
        public SavedPin loadModel(Cursor cursor) {
            SavedPin savedPin = new SavedPin();
            savedPin.mId = readLong(cursor, KEY_ID);
            return savedPin;
        }

        @Override
        public String getSqlCreateString() {
            // Runs only when the table is absent, so changing the columns here does not alter a
            // table that already exists.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_NAME + " TEXT," + KEY_LAT + " REAL," + KEY_LONG + " REAL," + KEY_MAP_ID + " INTEGER)";
        }
    }
}
