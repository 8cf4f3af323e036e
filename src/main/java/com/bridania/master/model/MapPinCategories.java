/*
 * Stores map pin categories in a local table and reads them back as models. The loader pairs each
 * column name with a parser of its type and emits the CREATE statement. loadModel keeps only the
 * id and name. loadCategories runs a query on the app database and hands the cursor to loadModels.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

import java.util.List;

/**
 * A category of map pins (food, essentials, ...), in the MapPinCategories table; SortOrder is its
 * place among the retail tabs.
 */
public class MapPinCategories extends Model {

    public static final String KEY_TABLE_NAME = "MapPinCategories";
    public static final String KEY_ID = "MapPinCategoryId";
    public static final String KEY_NAME = "MapPinCategoryName";
    public static final String KEY_SORT_ORDER = "SortOrder";
    public static final String KEY_CAN_GROUP = "CanGroup";
    public static final String KEY_ICON_URL = "IconUrl";
    public static final String KEY_COLOR = "Color";

    /**
     * The loader's constructor is private, so this is the only loader instance that code outside
     * the class can use.
     */
    public static final MapPinCategoriesLoader LOADER = new MapPinCategoriesLoader();

    private long mId;
    private String mName;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_CATEGORY;
    }

    public String getName() {
        return mName;
    }

    public static class MapPinCategoriesLoader extends TableModelLoader {

        private MapPinCategoriesLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.MAP_PIN_CATEGORY);
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
            putParserHelper(KEY_CAN_GROUP, new JsonBooleanParser(KEY_CAN_GROUP));
            putParserHelper(KEY_ICON_URL, new JsonStringParser(KEY_ICON_URL));
            putParserHelper(KEY_COLOR, new JsonStringParser(KEY_COLOR));
        }

        @Override
        public MapPinCategories loadModel(Cursor cursor) {
            // SortOrder, CanGroup, IconUrl and Color stay in the table and are not copied into the
            // model.
            MapPinCategories mapPinCategories = new MapPinCategories();
            mapPinCategories.mId = readLong(cursor, KEY_ID);
            mapPinCategories.mName = readString(cursor, KEY_NAME);
            return mapPinCategories;
        }

        @Override
        public String getSqlCreateString() {
            // IF NOT EXISTS makes repeated runs harmless, but it leaves an existing table's
            // columns as they are, so a column added here does not reach tables already created.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_NAME + " TEXT," + KEY_SORT_ORDER + " INTEGER," + KEY_CAN_GROUP + " INTEGER,"
                    + KEY_ICON_URL + " TEXT," + KEY_COLOR + " TEXT)";
        }

        /**
         * The categories of the active app, in their sort order.
         */
        public List<MapPinCategories> loadCategories() {
            // ORDER BY has no direction, so SQLite sorts ascending: SortOrder 1 comes before 2.
            return loadModels(DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM " + KEY_TABLE_NAME
                    + " ORDER BY " + KEY_SORT_ORDER));
        }
    }
}
