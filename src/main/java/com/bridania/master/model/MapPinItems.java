/*
 * Stores the items offered at map pins in a local table and derives a pin's price range from them.
 * loadPriceFrom and loadPriceTo run a MIN or MAX over the pin's positive prices, and getPriceRange
 * formats those two numbers as text. The loader registers parsers for the pin id, name, price and
 * sort columns only. The three user-state columns get no parser, and loadModel reads back only the
 * id.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

import java.util.Locale;

/**
 * An item a map pin offers (a dish, a drink, ...) with its price, in the MapPinItem table;
 * IsUserMenu, IsUserTried and IsDirty are the user's own state.
 */
public class MapPinItems extends Model {

    public static final String KEY_TABLE_NAME = "MapPinItem";
    public static final String KEY_ID = "MapPinItemId";
    public static final String KEY_MAP_PIN_ID = "MapPinId";
    public static final String KEY_NAME = "MapPinItemName";
    public static final String KEY_PRICE = "Price";
    public static final String KEY_SORT = "MapPinItemSort";
    public static final String KEY_IS_USER_MENU = "IsUserMenu";
    public static final String KEY_IS_USER_TRIED = "IsUserTried";
    public static final String KEY_IS_DIRTY = "IsDirty";

    public static final MapPinItemsLoader LOADER = new MapPinItemsLoader();

    private long mId;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_ITEM;
    }

    /**
     * The price range of a pin's items, e.g. "$4 - $12" ("$4.50 - $12.00" without wholeDollars), one
     * price when both ends are the same, "" when its items have no price.
     */
    public static String getPriceRange(double priceFrom, double priceTo, boolean wholeDollars) {
        // Locale.US keeps the decimal point a dot whatever the device locale, and %.0f rounds, so
        // 4.25 shows as $4.
        String format = wholeDollars ? "$%.0f" : "$%.2f";
        // This check comes first, so a priceTo of 0 gives "" even when priceFrom is positive.
        if (priceTo <= 0) {
            return "";
        } else if (priceFrom == priceTo) {
            return String.format(Locale.US, format, priceTo);
        }
        return String.format(Locale.US, format + " - " + format, priceFrom, priceTo);
    }

    public static class MapPinItemsLoader extends TableModelLoader {

        private MapPinItemsLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.MAP_PIN_ITEM);
            putParserHelper(KEY_MAP_PIN_ID, new JsonLongParser(KEY_MAP_PIN_ID));
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
            putParserHelper(KEY_PRICE, new JsonDoubleParser(KEY_PRICE));
            putParserHelper(KEY_SORT, new JsonLongParser(KEY_SORT));
        }

        @Override
        public MapPinItems loadModel(Cursor cursor) {
            MapPinItems mapPinItems = new MapPinItems();
            mapPinItems.mId = readLong(cursor, KEY_ID);
            return mapPinItems;
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_MAP_PIN_ID + " INTEGER," + KEY_NAME + " TEXT," + KEY_PRICE + " REAL,"
                    + KEY_SORT + " INTEGER," + KEY_IS_USER_MENU + " BOOLEAN," + KEY_IS_USER_TRIED + " BOOLEAN,"
                    + KEY_IS_DIRTY + " BOOLEAN)";
        }

        /**
         * The lowest positive price among the pin's items, meant for getPriceRange's priceFrom.
         */
        public double loadPriceFrom(long poiId) {
            return loadPrice("MIN", poiId);
        }

        /**
         * The highest positive price, meant for priceTo; a 0 here makes getPriceRange return an
         * empty string.
         */
        public double loadPriceTo(long poiId) {
            return loadPrice("MAX", poiId);
        }

        /**
         * The lowest or highest price among the pin's priced items of the active app; 0 when none has one.
         */
        private double loadPrice(String aggregate, long poiId) {
            // aggregate is pasted into the SQL text, so it must be an SQL aggregate name; the two
            // callers pass MIN or MAX. The pin id is bound as an argument. The Price > 0 filter
            // keeps items priced 0 out of the minimum.
            Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT " + aggregate + "(" + KEY_PRICE + ") FROM "
                    + KEY_TABLE_NAME + " WHERE " + KEY_MAP_PIN_ID + "=? AND " + KEY_PRICE + " > 0",
                    new String[]{String.valueOf(poiId)});
            try {
                return cursor.moveToFirst() ? cursor.getDouble(0) : 0;
            } finally {
                // Closing in finally releases the cursor even when reading throws.
                cursor.close();
            }
        }
    }
}
