/*
 * Models a vendor review. The loader parses vendor, menu item, rating, title, text and review time
 * from packages, and loadModel reads back id, rating, title and text. The table also has an
 * IsDirty column, for which no parser is registered here. Vendor, menu item and review time stay
 * in the table only.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * A review of a vendor's menu item, in the VendorReviews table.
 */
public class VendorReview extends Model implements ReviewModel {

    public static final String KEY_TABLE_NAME = "VendorReviews";
    public static final String KEY_ID = "ReviewId";
    public static final String KEY_VENDOR_ID = "VendorId";
    public static final String KEY_MENU_ITEM_ID = "MenuItemId";
    public static final String KEY_RATING = "Rating";
    public static final String KEY_TITLE = "Title";
    public static final String KEY_REVIEW_TEXT = "ReviewText";
    public static final String KEY_REVIEW_DATE_TIME = "ReviewDateTime";
    public static final String KEY_IS_DIRTY = "IsDirty";

    public static final VendorReviewLoader LOADER = new VendorReviewLoader();

    private long mId;
    /**
     * Held as an int, though the rating is parsed as a long; readInt fills it.
     */
    private int mRating;
    private String mTitle;
    private String mReviewText;

    @Override
    public long getId() {
        return mId;
    }

    public int getRating() {
        return mRating;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getReviewText() {
        return mReviewText;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.VENDOR_REVIEW;
    }

    public static class VendorReviewLoader extends TableModelLoader {

        private VendorReviewLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.VENDOR_REVIEW);
            putParserHelper(KEY_VENDOR_ID, new JsonLongParser(KEY_VENDOR_ID));
            putParserHelper(KEY_MENU_ITEM_ID, new JsonLongParser(KEY_MENU_ITEM_ID));
            // Rating goes through the long parser like the ids, yet loadModel reads it back with
            // readInt.
            putParserHelper(KEY_RATING, new JsonLongParser(KEY_RATING));
            putParserHelper(KEY_TITLE, new JsonStringParser(KEY_TITLE));
            putParserHelper(KEY_REVIEW_TEXT, new JsonStringParser(KEY_REVIEW_TEXT));
            putParserHelper(KEY_REVIEW_DATE_TIME, new JsonLongParser(KEY_REVIEW_DATE_TIME));
        }

        @Override
        public VendorReview loadModel(Cursor cursor) {
            VendorReview vendorReview = new VendorReview();
            vendorReview.mId = readLong(cursor, KEY_ID);
            vendorReview.mRating = readInt(cursor, KEY_RATING);
            vendorReview.mTitle = readString(cursor, KEY_TITLE);
            vendorReview.mReviewText = readString(cursor, KEY_REVIEW_TEXT);
            return vendorReview;
        }

        @Override
        public String getSqlCreateString() {
            // IsDirty is the only created column without a parser. If parsed rows carry no IsDirty
            // value, the update in ModelCore.persistData leaves the stored one unchanged. SQLite
            // gives a BOOLEAN column numeric affinity, so true and false are stored as numbers.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_VENDOR_ID + " INTEGER," + KEY_MENU_ITEM_ID + " INTEGER," + KEY_RATING + " INTEGER,"
                    + KEY_TITLE + " TEXT," + KEY_REVIEW_TEXT + " TEXT," + KEY_REVIEW_DATE_TIME + " INTEGER,"
                    + KEY_IS_DIRTY + " BOOLEAN)";
        }
    }
}
