/*
 * Maps the Categories table. The loader parses the name and parent id from server JSON, and
 * loadModel turns one cursor row into a Categories object holding the id, name and parent id.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * A category (track) of the schedule, in the Categories table; ParentCategoryId 0 means a top
 * category. Events, artists and push tags list theirs in CategoryIds (a JSON array).
 */
public class Categories extends Model {

    public static final String KEY_TABLE_NAME = "Categories";
    public static final String KEY_ID = "CategoryId";
    public static final String KEY_NAME = "CategoryName";
    public static final String KEY_PARENT_ID = "ParentCategoryId";

    /**
     * The single shared loader; the private constructor allows no other instance.
     */
    public static final CategoriesLoader LOADER = new CategoriesLoader();

    private long mId;
    private String mName;
    private long mParentId;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.CATEGORIES;
    }

    public String getCategoryName() {
        return mName;
    }

    public long getCategoryParentId() {
        return mParentId;
    }

    public static class CategoriesLoader extends TableModelLoader {

        private CategoriesLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.CATEGORIES);
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
            // The parent id is parsed as a long, to match the INTEGER column and the readLong call
            // in loadModel.
            putParserHelper(KEY_PARENT_ID, new JsonLongParser(KEY_PARENT_ID));
        }

        @Override
        public Categories loadModel(Cursor cursor) {
            Categories categories = new Categories();
            // Columns are read by name, so the query must select CategoryId, CategoryName and
            // ParentCategoryId.
            categories.mId = readLong(cursor, KEY_ID);
            categories.mName = readString(cursor, KEY_NAME);
            categories.mParentId = readLong(cursor, KEY_PARENT_ID);
            return categories;
        }

        @Override
        public String getSqlCreateString() {
            // With IF NOT EXISTS, an existing table is left as it is, so adding a column here does
            // not change a table that was already created.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_NAME + " TEXT," + KEY_PARENT_ID + " INTEGER)";
        }
    }
}
