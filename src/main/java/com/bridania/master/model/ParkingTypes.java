/*
 * Stores kinds of parking in a local table and reads them back as models with an id and a name.
 * The loader registers parsers for the name and colour and emits the CREATE statement.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * A kind of parking with its colour, in the ParkingTypes table.
 */
public class ParkingTypes extends Model {

    public static final String KEY_TABLE_NAME = "ParkingTypes";
    public static final String KEY_ID = "ParkingTypeId";
    public static final String KEY_NAME = "ParkingTypeName";
    public static final String KEY_COLOR = "ParkingTypeColor";

    /**
     * The private loader constructor makes this the one instance reachable outside the class.
     */
    public static final ParkingTypesLoader LOADER = new ParkingTypesLoader();

    /**
     * Stays 0 until loadModel sets it, since nothing else writes it.
     */
    private long mId;
    private String mName;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.PARKING_TYPE;
    }

    public String getName() {
        return mName;
    }

    public static class ParkingTypesLoader extends TableModelLoader {

        private ParkingTypesLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.PARKING_TYPE);
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
            putParserHelper(KEY_COLOR, new JsonStringParser(KEY_COLOR));
        }

        @Override
        public ParkingTypes loadModel(Cursor cursor) {
            ParkingTypes parkingTypes = new ParkingTypes();
            // The colour column is not copied into the model.
            parkingTypes.mId = readLong(cursor, KEY_ID);
            parkingTypes.mName = readString(cursor, KEY_NAME);
            return parkingTypes;
        }

        @Override
        public String getSqlCreateString() {
            // The key column has the same name, ParkingTypeId, as the type column in the Parking
            // table.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_NAME + " TEXT," + KEY_COLOR + " TEXT)";
        }
    }
}
