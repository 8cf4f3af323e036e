/*
 * Stores parking lots in a local table and reads them back as models with an id, a parking type id
 * and a name. The loader registers parsers for the type, name, position, map ids and preferred
 * map, and emits the CREATE statement.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * A parking lot on the maps, in the Parking table.
 */
public class Parking extends Model {

    public static final String KEY_TABLE_NAME = "Parking";
    public static final String KEY_ID = "ParkingId";
    public static final String KEY_TYPE_ID = "ParkingTypeId";
    public static final String KEY_NAME = "ParkingName";
    public static final String KEY_LAT = "Lat";
    public static final String KEY_LONG = "Long";
    public static final String KEY_MAP_IDS = "MapIds";
    public static final String KEY_PREFERRED_MAP_ID = "PreferredMapId";

    /**
     * The loader's constructor is private, so this is the sole loader instance reachable outside
     * the class.
     */
    public static final ParkingLoader LOADER = new ParkingLoader();

    private long mId;
    /**
     * Uses the same column name, ParkingTypeId, as the ParkingTypes key.
     */
    private long mParkingTypeId;
    private String mName;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.PARKING;
    }

    public long getParkingTypeId() {
        return mParkingTypeId;
    }

    public String getName() {
        return mName;
    }

    public static class ParkingLoader extends TableModelLoader {

        private ParkingLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.PARKING);
            putParserHelper(KEY_TYPE_ID, new JsonLongParser(KEY_TYPE_ID));
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
            putParserHelper(KEY_LAT, new JsonDoubleParser(KEY_LAT));
            putParserHelper(KEY_LONG, new JsonDoubleParser(KEY_LONG));
            // MapIds goes through an array parser but has a TEXT column, so the whole list is kept
            // in one text value.
            putParserHelper(KEY_MAP_IDS, new JsonLongArrayParser(KEY_MAP_IDS));
            putParserHelper(KEY_PREFERRED_MAP_ID, new JsonLongParser(KEY_PREFERRED_MAP_ID));
        }

        @Override
        public Parking loadModel(Cursor cursor) {
            Parking parking = new Parking();
            parking.mId = readLong(cursor, KEY_ID);
            parking.mParkingTypeId = readLong(cursor, KEY_TYPE_ID);
            // Lat, Long, MapIds and PreferredMapId are not copied into the model.
            parking.mName = readString(cursor, KEY_NAME);
            return parking;
        }

        @Override
        public String getSqlCreateString() {
            // Lat and Long are REAL, SQLite's 8-byte floating type, which matches the double
            // parsers.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_TYPE_ID + " INTEGER," + KEY_NAME + " TEXT," + KEY_LAT + " REAL," + KEY_LONG + " REAL,"
                    + KEY_MAP_IDS + " TEXT," + KEY_PREFERRED_MAP_ID + " INTEGER)";
        }
    }
}
