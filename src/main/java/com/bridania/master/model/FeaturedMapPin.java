/*
 * Represents one featured map pin row: its own id, the id of the map pin it points to, a sort
 * position and a removed flag. The nested loader describes the FeaturedMapPins table, including
 * its create statement, JSON field parsers and subpackage name, and builds a pin from a cursor
 * row. getFeaturedMapPins queries the app database and passes each row through that loader. Pins
 * can also be passed between components as Parcelables, which writeToParcel and the Parcel
 * constructor handle in one fixed field order.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class FeaturedMapPin extends Model implements Parcelable {

    public static final String KEY_TABLE_NAME = "FeaturedMapPins";

    public static final String KEY_ID = "FestAppFeaturedMapPinId";
    public static final String KEY_MAP_PIN_ID = "MapPinId";
    public static final String KEY_MAP_PIN_TYPE_ID = "FeaturedMapPinTypeId";
    public static final String KEY_SORT_ORDER = "SortOrder";
    public static final String KEY_IS_REMOVED = "IsRemoved";

    /**
     * Shared loader instance: getFeaturedMapPins and any registry that holds it use this same
     * object to build pins from rows.
     */
    public static final ModelLoader LOADER = new FeaturedMapPinLoader();
    public static final long NO_ID = -1;

    public static final Parcelable.Creator<FeaturedMapPin> CREATOR = new Creator<FeaturedMapPin>() {
        @Override
        public FeaturedMapPin createFromParcel(Parcel source) {
            return new FeaturedMapPin(source);
        }

        @Override
        public FeaturedMapPin[] newArray(int size) {
            return new FeaturedMapPin[size];
        }
    };

    private long mId;
    private long mMapPinId;
    private long mFeaturedMapPinId;
    private int mSortOrder;
    private boolean mIsRemoved;

    public FeaturedMapPin() {};

    /**
     * Reads the fields in exactly the order writeToParcel writes them: three longs, the sort int,
     * then the removed flag as an int where 1 means true and any other value means false. Changing
     * one side without the other shifts every later field.
     */
    public FeaturedMapPin(Parcel source) {
        mId = source.readLong();
        mMapPinId = source.readLong();
        mFeaturedMapPinId = source.readLong();
        mSortOrder = source.readInt();
        mIsRemoved = source.readInt() == 1;

    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FEATURED_MAP_PIN;
    }

    /**
     * Fills the caller's ContentValues and returns that same object. The removed flag goes through
     * the Boolean put overload.
     */
    @Override
    public ContentValues getContentValues(ContentValues values) {

        values.put(KEY_ID, mId);
        values.put(KEY_MAP_PIN_ID, mMapPinId);
        values.put(KEY_SORT_ORDER, mSortOrder);
        values.put(KEY_IS_REMOVED, mIsRemoved);

        return values;
    }

    public long getMapPinId() {
        return mMapPinId;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public boolean isRemoved() {
        return mIsRemoved;
    }

    /**
     * Returns every row ordered by ascending sort order, so rows with sort orders 3, 1, 2 come
     * back as 1, 2, 3. Rows flagged as removed are included, so callers filter with isRemoved if
     * needed. An empty table or a null cursor gives an empty list, never null.
     */
    public static ArrayList<FeaturedMapPin> getFeaturedMapPins() {

        String query = "SELECT * FROM " + KEY_TABLE_NAME + " ORDER BY " + KEY_SORT_ORDER + " ASC";

        ArrayList<FeaturedMapPin> pins = new ArrayList<FeaturedMapPin>();

        Database db = DatabaseFactory.getAppDatabase();

        Cursor cursor = db.rawQuery(query);

        if (cursor != null) {
            try {
                // moveToFirst returns false on an empty result, so the do-while body runs only
                // when at least one row exists.
                if (cursor.moveToFirst()) {
                    do {
                        pins.add((FeaturedMapPin) LOADER.loadModel(cursor));
                    } while (cursor.moveToNext());
                }
            } finally {
                // Closing in finally releases the cursor even when loading a row throws.
                cursor.close();
            }
        }

        return pins;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mMapPinId);
        dest.writeLong(mFeaturedMapPinId);
        dest.writeInt(mSortOrder);
        dest.writeInt(mIsRemoved ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Schema and row mapping for FeaturedMapPins. The id column name comes from getIdColumnName,
     * so the create statement, the parser map and id lookups all share one name.
     */
    static class FeaturedMapPinLoader extends ModelLoader {

        protected FeaturedMapPinLoader() {
            // Registers one parser per JSON field, keyed by column name. The sort order uses the
            // long parser even though its column is INTEGER.
            putParserHelper(getIdColumnName(), new JsonLongParser(getIdColumnName()));
            putParserHelper(KEY_MAP_PIN_ID, new JsonLongParser(KEY_MAP_PIN_ID));
            putParserHelper(KEY_MAP_PIN_TYPE_ID, new JsonLongParser(KEY_MAP_PIN_TYPE_ID));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
            putParserHelper(KEY_IS_REMOVED, new JsonBooleanParser(KEY_IS_REMOVED));
        }

        @Override
        public String getSqlCreateString() {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append(getTableName());
            sb.append("(");
            sb.append(getIdColumnName());
            sb.append(" LONG PRIMARY KEY,");
            sb.append(KEY_MAP_PIN_ID);
            sb.append(" LONG,");
            sb.append(KEY_MAP_PIN_TYPE_ID);
            sb.append(" LONG,");
            sb.append(KEY_SORT_ORDER);
            sb.append(" INTEGER,");
            sb.append(KEY_IS_REMOVED);
            sb.append(" INTEGER)");

            return sb.toString();
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // The table name doubles as the only subpackage name, which lets a name-keyed registry
            // find this loader.
            return Arrays.asList(getTableName());
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FEATURED_MAP_PIN;
        }

        /**
         * Builds a pin from the cursor's current row.
         */
        @Override
        public Model loadModel(final Cursor cursor) {

            // Reads by column name from whatever row the cursor points at; the caller positions
            // the cursor and closes it.
            FeaturedMapPin pin = new FeaturedMapPin();
            pin.mId = readLong(cursor, getIdColumnName());
            pin.mMapPinId = readLong(cursor, KEY_MAP_PIN_ID);
            pin.mSortOrder = readInt(cursor, KEY_SORT_ORDER);
            pin.mIsRemoved = readBoolean(cursor, KEY_IS_REMOVED);

            return pin;
        }

        @Override
        public String getIdColumnName() {
            return KEY_ID;
        }

    }
}
