/*
 * Stores push notification tag subscriptions in the app database's PushTags table and reads them
 * back as PushTag objects. PushTagModelLoader maps server JSON keys to parsers, creates the table,
 * and turns a cursor row into a PushTag. The static queries run raw SQL, hand each cursor row to
 * that loader and close the cursor. A change made through setRegistered is written straight back
 * by insertOrUpdateTag, which keys the row on PushTagId in the database of the master app id held
 * in global preferences.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * PushTag is the model for Push Notification Tag Subscriptions.
 * PushTags is used to determine whether we should subscribe / unsubscribe a user to a push notification
 */
public class PushTag extends Model {

    /**
     * Column names of the PushTags table; the loader also passes these same names to its JSON
     * parsers.
     */
    static public interface Columns {
        public static final String TABLE_NAME = "PushTags";
        public static final String TAG_ID = "PushTagId";
        public static final String NAME = "PushTagName";
        public static final String DISPLAY_NAME = "DisplayName";
        public static final String APP_ID = "AppId";
        public static final String SUB_APP_ID = "SubAppId";
        public static final String SORT_ORDER = "SortOrder";
        public static final String IS_AD_HOC = "IsAdHoc";
        public static final String IS_REGISTERED = "IsRegistered";
        public static final String IS_REMOVED = "IsRemoved";
        public static final String CATEGORY_IDS = "CategoryIds";
    }

    /**
     * Shared loader that getTagFromId and convertTagCursorToList use to turn a cursor row into a
     * PushTag.
     */
    public static final PushTagModelLoader LOADER = new PushTagModelLoader();

    private long mTagId;
    private String mName;
    private String mDisplayName;
    private int mAppId;
    private int mSubAppId;
    private int mSortOrder;
    private boolean mIsAdHoc;
    private boolean mIsRegistered;
    private boolean mRegisteredToggled = false;
    private boolean mIsRemoved = false;
    private String mCategoryIds;

    public PushTag() {
        // generic parameter-less constructor
    }

    /**
     * Sets only the name and the registration state; the id stays 0 until setId is called, so
     * getContentValues would carry PushTagId 0 before that.
     */
    public PushTag(String tagName, boolean isRegistered) {
        mName = tagName;
        mIsRegistered = isRegistered;
    }

    @Override
    public long getId() {
        return mTagId;
    }

    public void setId (long id) {
        mTagId = id;
    }

    public String getName() {
        return mName;
    }

    public boolean isRegistered() {
        return mIsRegistered;
    }

    /**
     * Unlike the other setters, this one persists the whole tag at once, so the id and the other
     * fields should be set before it is called.
     */
    public void setRegistered(boolean isRegistered) {
        mIsRegistered = isRegistered;
        insertOrUpdateTag();
    }


    public void setName(String name) {
        mName = name;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public int getAppId() {
        return mAppId;
    }

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public int getSubAppId() {
        return mSubAppId;
    }

    public void setSubAppId(int subAppId) {
        mSubAppId = subAppId;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    public boolean isAdHoc() {
        return mIsAdHoc;
    }

    public void setAdHoc(boolean isAdHoc) {
        mIsAdHoc = isAdHoc;
    }

    public boolean getIsRegisteredToggled() {
        return mRegisteredToggled;
    }

    public void setIsRemoved(boolean removed) { mIsRemoved = removed; }

    public boolean isRemoved() {
        return mIsRemoved;
    }

    public String getCategoryIds() {return mCategoryIds;}

    public void setCategoryIds(String categoryIds) {mCategoryIds = categoryIds;}

    /**
     * Builds one row for persistData from the current fields, with eight columns put; the ad-hoc
     * and removed flags are not among them. Booleans go in as Boolean values, which SQLite stores
     * as 1 or 0.
     */
    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();

        values.put(Columns.TAG_ID, mTagId);
        values.put(Columns.NAME, mName);
        values.put(Columns.DISPLAY_NAME, mDisplayName);
        values.put(Columns.APP_ID, mAppId);
        values.put(Columns.SUB_APP_ID, mSubAppId);
        values.put(Columns.SORT_ORDER, mSortOrder);
        values.put(Columns.IS_REGISTERED, mIsRegistered);
        values.put(Columns.CATEGORY_IDS, mCategoryIds);

        return values;
    }

    /**
     * Writes this tag's row into the master app's database, passing PushTagId as the key column to
     * persistData.
     */
    public void insertOrUpdateTag() {
        ModelCore.getCore().persistData(
                DatabaseFactory.getAppDatabase(PreferencesFactory.getGlobalPreferences().getMasterAppId()),
                Columns.TABLE_NAME, Columns.TAG_ID, getContentValues());
    }

    @Override
    public ModelType getModelType() {
        return ModelType.PUSH_TAG;
    }

    /**
     * Looks up one tag by primary key and returns null when the query gives no cursor or no row.
     * The cursor is closed in the finally block even on the early return. The long id is appended
     * straight into the SQL, e.g. 42 gives "SELECT * FROM PushTags WHERE PushTagId = 42".
     */
    public static PushTag getTagFromId(long tagId) {
        final StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ");
        query.append(Columns.TABLE_NAME);
        query.append(" WHERE ");
        query.append(Columns.TAG_ID);
        query.append(" = ");
        query.append(tagId);

        Cursor cr = DatabaseFactory.getAppDatabase(PreferencesFactory.getGlobalPreferences().getMasterAppId())
                .rawQuery(query.toString());

        if (cr != null) {
            try {
                if (cr.moveToFirst()) {
                    return (PushTag) PushTag.LOADER.loadModel(cr);
                }
            } finally {
                cr.close();
            }
        }

        return null;
    }

    /**
     * Lists the given app's tags that are not ad hoc, leaving out any whose name starts with
     * "AllUsers" (SQLite LIKE, case-insensitive for ASCII letters), ordered by SortOrder.
     */
    public static List<PushTag> getNotAdHocTags(int appId) {

        Cursor cr = DatabaseFactory.getAppDatabase(appId).rawQuery("SELECT * FROM " + Columns.TABLE_NAME + " WHERE "
                + Columns.IS_AD_HOC + " = 0 AND " + Columns.NAME + " NOT LIKE 'AllUsers%'" + " ORDER BY " + Columns.SORT_ORDER);

        return convertTagCursorToList(cr);

    }

    /**
     * Applies the same filter as getNotAdHocTags, limited to tags whose CategoryIds JSON array
     * holds one of the given ids. json_each expands each tag's array into one row per element, and
     * json_each.value is matched against categoryIds. That argument is pasted into the IN list as
     * is, so it must already be SQL list text such as "3,7".
     */
    public static List<PushTag> getNotAdHocCategorizedTags(int appId, String categoryIds) {

        Cursor cr = DatabaseFactory.getAppDatabase(appId).rawQuery("SELECT * FROM " + Columns.TABLE_NAME +
                ", json_each(" + Columns.CATEGORY_IDS + ") WHERE json_each.value IN (" + categoryIds + ") AND "
                + Columns.IS_AD_HOC + " = 0 AND " + Columns.NAME + " NOT LIKE 'AllUsers%'" + " ORDER BY " + Columns.SORT_ORDER);

        return convertTagCursorToList(cr);

    }

    /**
     * Reads every row of the cursor into a list in cursor order, then closes the cursor. A null or
     * empty cursor gives an empty list, never null.
     */
    public static List<PushTag> convertTagCursorToList(Cursor cr) {
        List<PushTag> tags = new ArrayList<>();

        if (cr != null) {
            try {
                if (cr.moveToFirst()) {
                    do {
                        tags.add((PushTag) PushTag.LOADER.loadModel(cr));
                    } while (cr.moveToNext());
                }
            } finally {
                cr.close();
            }
        }
        return tags;
    }

    /**
     * Collects the display names, not the tag names, of the registered tags, in the order
     * ModelQueries returns them.
     */
    public static JSONArray getAllRegisteredTagsAsJSONArray(int appId) {
        List<PushTag> allTags = ModelQueries.getAllRegisteredTags(appId);

        final JSONArray json = new JSONArray();
        for (PushTag pushTag : allTags) {
            json.put(pushTag.mDisplayName);
        }
        return json;
    }

    public static List getAllRegisteredTagsAsList(int appId) {
        return ModelQueries.getAllRegisteredTags(appId);
    }

    /**
     * Build the PushTagModelLoader class
     * This parses the server response for tags into the database
     */
    public static class PushTagModelLoader extends ModelLoader {

        /**
         * Registers one JSON parser per server field, with the integer fields using the long
         * parser. No parser is registered for IsRegistered.
         */
        protected PushTagModelLoader() {
            super();
            putParserHelper(Columns.TAG_ID, new JsonLongParser(Columns.TAG_ID));
            putParserHelper(Columns.NAME, new JsonStringParser(Columns.NAME));
            putParserHelper(Columns.DISPLAY_NAME, new JsonStringParser(Columns.DISPLAY_NAME));
            putParserHelper(Columns.APP_ID, new JsonLongParser(Columns.APP_ID));
            putParserHelper(Columns.SUB_APP_ID, new JsonLongParser(Columns.SUB_APP_ID));
            putParserHelper(Columns.SORT_ORDER, new JsonLongParser(Columns.SORT_ORDER));
            putParserHelper(Columns.IS_AD_HOC, new JsonBooleanParser(Columns.IS_AD_HOC));
            putParserHelper(Columns.IS_REMOVED, new JsonBooleanParser(Columns.IS_REMOVED));
            // CategoryIds is parsed as an array of longs; getNotAdHocCategorizedTags reads the
            // stored column with json_each, so the column has to hold JSON array text such as
            // [3,7].
            putParserHelper(Columns.CATEGORY_IDS, new JsonLongArrayParser(Columns.CATEGORY_IDS));
        }

        @Override
        public Model loadModel(Cursor cr) {
            PushTag result = new PushTag();

            result.mTagId = readLong(cr, Columns.TAG_ID);
            result.mName = readString(cr, Columns.NAME);
            result.mDisplayName = readString(cr, Columns.DISPLAY_NAME);
            result.mAppId = readInt(cr, Columns.APP_ID);
            result.mSubAppId = readInt(cr, Columns.SUB_APP_ID);
            result.mSortOrder = readInt(cr, Columns.SORT_ORDER);
            result.mIsAdHoc = readBoolean(cr, Columns.IS_AD_HOC);
            result.mIsRegistered = readBoolean(cr, Columns.IS_REGISTERED);
            result.mIsRemoved = readBoolean(cr, Columns.IS_REMOVED);
            result.mCategoryIds = readString(cr, Columns.CATEGORY_IDS);

            return result;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.PUSH_TAG;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // Not supported for this model; any caller gets UnsupportedOperationException.
            throw new UnsupportedOperationException();
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(Columns.TABLE_NAME);
        }

        @Override
        public String getSqlCreateString() {
            // CREATE TABLE IF NOT EXISTS keeps this from failing when the table already exists.
            // PushTagId as INTEGER PRIMARY KEY makes it the SQLite rowid. The flag columns hold 0
            // or 1, which the "IsAdHoc = 0" filters above rely on.
            StringBuilder createTableString = new StringBuilder();

            createTableString.append("CREATE TABLE IF NOT EXISTS ").append(Columns.TABLE_NAME).append("(");
            createTableString.append(Columns.TAG_ID).append(" INTEGER PRIMARY KEY,");
            createTableString.append(Columns.NAME).append(" TEXT,");
            createTableString.append(Columns.DISPLAY_NAME).append(" TEXT,");
            createTableString.append(Columns.APP_ID).append(" INTEGER,");
            createTableString.append(Columns.SUB_APP_ID).append(" INTEGER,");
            createTableString.append(Columns.SORT_ORDER).append(" INTEGER,");
            createTableString.append(Columns.IS_AD_HOC).append(" BOOLEAN,");
            createTableString.append(Columns.IS_REGISTERED).append(" INTEGER,");
            createTableString.append(Columns.IS_REMOVED).append(" BOOLEAN,");
            createTableString.append(Columns.CATEGORY_IDS).append(" TEXT");
            createTableString.append(")");

            return createTableString.toString();
        }

        @Override
        public String getIdColumnName() {
            return Columns.TAG_ID;
        }

        @Override
        public String getTableName() {
            return Columns.TABLE_NAME;
        }
    }
}
