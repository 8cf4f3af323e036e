/*
 * Stores vendor menu items in a local table and reads them back as models that hold only the row
 * id. The loader registers parsers for the vendor id, name and price only, so the user flags, the
 * review totals and IsDirty get no parser from this loader. The loader also emits the CREATE
 * statement.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * An item of a vendor's menu, in the MenuItems table; the user's menu and tried flags and the
 * review totals are kept on the device.
 */
public class MenuItem extends Model {

    public static final String KEY_TABLE_NAME = "MenuItems";
    public static final String KEY_ID = "MenuItemId";
    public static final String KEY_VENDOR_ID = "VendorId";
    public static final String KEY_NAME = "MenuItemName";
    public static final String KEY_PRICE = "Price";
    public static final String KEY_IS_USER_MENU = "IsUserMenu";
    public static final String KEY_IS_USER_TRIED = "IsUserTried";
    public static final String KEY_REVIEW_COUNT = "ReviewCount";
    public static final String KEY_RATING_TOTAL = "RatingTotal";
    public static final String KEY_IS_DIRTY = "IsDirty";

    /**
     * The loader's constructor is private, so this is the one instance used outside the class.
     */
    public static final MenuItemLoader LOADER = new MenuItemLoader();

    private long mId;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MENU_ITEM;
    }

    public static class MenuItemLoader extends TableModelLoader {

        private MenuItemLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.MENU_ITEM);
            putParserHelper(KEY_VENDOR_ID, new JsonLongParser(KEY_VENDOR_ID));
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
            putParserHelper(KEY_PRICE, new JsonDoubleParser(KEY_PRICE));
        }

        @Override
        public MenuItem loadModel(Cursor cursor) {
            MenuItem menuItem = new MenuItem();
            // Only the id is copied; the vendor, name, price and per-user columns stay in the
            // table.
            menuItem.mId = readLong(cursor, KEY_ID);
            return menuItem;
        }

        @Override
        public String getSqlCreateString() {
            // ReviewCount and RatingTotal are INTEGER, so they hold whole numbers. BOOLEAN has no
            // storage class of its own in SQLite, which keeps such values as numbers.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_VENDOR_ID + " INTEGER," + KEY_NAME + " TEXT," + KEY_PRICE + " REAL,"
                    + KEY_IS_USER_MENU + " BOOLEAN," + KEY_IS_USER_TRIED + " BOOLEAN,"
                    + KEY_REVIEW_COUNT + " INTEGER," + KEY_RATING_TOTAL + " INTEGER," + KEY_IS_DIRTY + " BOOLEAN)";
        }
    }
}
