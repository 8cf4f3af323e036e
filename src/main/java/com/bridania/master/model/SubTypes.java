/*
 * Models map pin sub-types that can be toggled in a filter. Each instance carries its id, its name
 * and a selection flag. The loader builds every row unselected, and its join query fetches the
 * sub-types linked to one pin through the MapPinSubTypes table. Callers pass in the database, so
 * the query runs on whichever one they hold.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

import java.util.List;

/**
 * A sub-type map pins are tagged with (through MapPinSubType), in the SubType table.
 */
public class SubTypes extends Model implements FilterableType {

    public static final String KEY_TABLE_NAME = "SubType";
    public static final String KEY_ID = "SubTypeId";
    public static final String KEY_NAME = "SubTypeName";
    public static final String KEY_SORT_ORDER = "SortOrder";

    public static final SubTypesLoader LOADER = new SubTypesLoader();

    private long mId;
    private String mName;
    /**
     * The selection flag has no column behind it; only the constructor sets it.
     */
    private boolean mIsSelected;

    public SubTypes(long id, String name, boolean isSelected) {
        mId = id;
        mName = name;
        mIsSelected = isSelected;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.SUB_TYPE;
    }

    @Override
    public String getName() {
        return mName;
    }

    public static class SubTypesLoader extends TableModelLoader {

        private SubTypesLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.SUB_TYPE);
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
            // Sort order is stored for the ORDER BY in the join query and is not read into the
            // model.
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
        }

        @Override
        public SubTypes loadModel(Cursor cursor) {
            // Passes false, so a freshly loaded sub-type is never selected.
            return new SubTypes(readLong(cursor, KEY_ID), readString(cursor, KEY_NAME), false);
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_NAME + " TEXT," + KEY_SORT_ORDER + " INTEGER)";
        }

        /**
         * The sub-types of one map pin, in their sort order.
         */
        public List<SubTypes> getSubTypesFromPOIId(Database database, long poiId) {
            // Selecting only the SubType columns keeps the link table's columns out of the cursor,
            // so the loader reads sub-type columns alone. Each link row yields one result: a pin
            // with no links gives an empty list, and a duplicated link gives the sub-type twice.
            return loadModels(database.rawQuery("SELECT " + KEY_TABLE_NAME + ".* FROM " + KEY_TABLE_NAME + " INNER JOIN "
                    + MapPinSubTypes.KEY_TABLE_NAME + " ON " + MapPinSubTypes.KEY_TABLE_NAME + "." + MapPinSubTypes.KEY_SUB_TYPE_ID
                    + " = " + KEY_TABLE_NAME + "." + KEY_ID + " WHERE " + MapPinSubTypes.KEY_MAP_PIN_ID + "=? ORDER BY "
                    + KEY_TABLE_NAME + "." + KEY_SORT_ORDER, new String[]{String.valueOf(poiId)}));
        }
    }
}
