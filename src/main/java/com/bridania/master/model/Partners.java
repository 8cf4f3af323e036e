/*
 * Stores partners in a local table and reads them back as read-only models. Only loadModel writes
 * the fields, and the getters expose them. The loader registers parsers for the name, image,
 * website and order and emits the CREATE statement.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * A partner of the festival, in the Partners table; PartnerOrder is its place in the list.
 */
public class Partners extends Model {

    public static final String KEY_TABLE_NAME = "Partners";
    public static final String KEY_ID = "PartnerId";
    public static final String KEY_NAME = "PartnerName";
    public static final String KEY_IMAGE_2X = "PartnerImage2x";
    public static final String KEY_WEBSITE = "PartnerWebsite";
    public static final String KEY_ORDER = "PartnerOrder";

    /**
     * The loader's constructor is private, so this is the only loader instance reachable outside
     * the class.
     */
    public static final PartnersLoader LOADER = new PartnersLoader();

    private long mId;
    private String mName;
    private String mImage2x;
    private String mWebsite;
    /**
     * Parsed from JSON as a long, but read back with readInt, so it is held as an int.
     */
    private int mOrder;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.PARTNERS;
    }

    public String getName() {
        return mName;
    }

    public String getImage2x() {
        return mImage2x;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public int getOrder() {
        return mOrder;
    }

    public static class PartnersLoader extends TableModelLoader {

        private PartnersLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.PARTNERS);
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
            putParserHelper(KEY_IMAGE_2X, new JsonStringParser(KEY_IMAGE_2X));
            putParserHelper(KEY_WEBSITE, new JsonStringParser(KEY_WEBSITE));
            putParserHelper(KEY_ORDER, new JsonLongParser(KEY_ORDER));
        }

        @Override
        public Partners loadModel(Cursor cursor) {
            // Each of the table's five columns is copied into the model.
            Partners partners = new Partners();
            partners.mId = readLong(cursor, KEY_ID);
            partners.mName = readString(cursor, KEY_NAME);
            partners.mImage2x = readString(cursor, KEY_IMAGE_2X);
            partners.mWebsite = readString(cursor, KEY_WEBSITE);
            partners.mOrder = readInt(cursor, KEY_ORDER);
            return partners;
        }

        @Override
        public String getSqlCreateString() {
            // IF NOT EXISTS keeps an existing table as it is, so a column added to this string
            // reaches only new tables.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_NAME + " TEXT," + KEY_IMAGE_2X + " TEXT," + KEY_WEBSITE + " TEXT," + KEY_ORDER + " INTEGER)";
        }
    }
}
