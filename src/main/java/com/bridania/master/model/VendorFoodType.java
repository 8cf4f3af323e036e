/*
 * Stores the link rows between vendors and food types. The loader parses both ids as longs into
 * INTEGER columns and supplies the CREATE statement. A loaded model holds only its own id, so the
 * vendor and food type of a link are found only in the table's columns.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * Links a vendor to a food type, in the VendorFoodTypes table.
 */
public class VendorFoodType extends Model {

    public static final String KEY_TABLE_NAME = "VendorFoodTypes";
    public static final String KEY_ID = "VendorFoodTypeId";
    public static final String KEY_VENDOR_ID = "VendorId";
    public static final String KEY_FOOD_TYPE_ID = "FoodTypeId";

    public static final VendorFoodTypeLoader LOADER = new VendorFoodTypeLoader();

    private long mId;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.VENDOR_FOOD_TYPE;
    }

    public static class VendorFoodTypeLoader extends TableModelLoader {

        private VendorFoodTypeLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.VENDOR_FOOD_TYPE);
            putParserHelper(KEY_VENDOR_ID, new JsonLongParser(KEY_VENDOR_ID));
            // Each row pairs one vendor with one food type. Nothing in the schema stops the same
            // pair from appearing twice under different ids.
            putParserHelper(KEY_FOOD_TYPE_ID, new JsonLongParser(KEY_FOOD_TYPE_ID));
        }

        @Override
        public VendorFoodType loadModel(Cursor cursor) {
            VendorFoodType vendorFoodType = new VendorFoodType();
            vendorFoodType.mId = readLong(cursor, KEY_ID);
            return vendorFoodType;
        }

        @Override
        public String getSqlCreateString() {
            // The two ids are plain INTEGER columns with no foreign key, so deleting a vendor's
            // row leaves its link rows in place.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_VENDOR_ID + " INTEGER," + KEY_FOOD_TYPE_ID + " INTEGER)";
        }
    }
}
