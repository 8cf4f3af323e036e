/*
 * Stores stage addresses. The loader adds a stage id column and its parser to the shared address
 * columns and parsing that the Address base supplies. loadModel lets readAddress fill the shared
 * fields before it sets the id.
 */
package com.bridania.master.model;

import android.database.Cursor;

/**
 * The address of a stage, in the Address table.
 */
public class StageAddress extends Address {

    public static final String KEY_TABLE_NAME = "Address";
    public static final String KEY_ID = "AddressId";
    public static final String KEY_STAGE_ID = "StageId";

    public static final StageAddressLoader LOADER = new StageAddressLoader();

    private long mId;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.STAGE_ADDRESS;
    }

    public static class StageAddressLoader extends AddressLoader {

        private StageAddressLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.STAGE_ADDRESS);
            putParserHelper(KEY_STAGE_ID, new JsonLongParser(KEY_STAGE_ID));
        }

        @Override
        public StageAddress loadModel(Cursor cursor) {
            // readAddress fills the shared address fields; the id is then set from this table's
            // own id column.
            StageAddress address = readAddress(cursor, new StageAddress());
            address.mId = readLong(cursor, KEY_ID);
            return address;
        }

        @Override
        public String getSqlCreateString() {
            // SQL_COLUMNS appends the shared address columns after the id and stage id.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_STAGE_ID + " INTEGER," + SQL_COLUMNS + ")";
        }
    }
}
