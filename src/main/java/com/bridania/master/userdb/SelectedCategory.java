package com.bridania.master.userdb;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bridania.master.database.Database;

/**
 * A category (track) the user picked, in the user database; dirty marks a change the sync has not
 * posted yet.
 */
public class SelectedCategory {

    public static final String TABLE_NAME = "SelectedCategory";
    public static final String KEY_CATEGORY_ID = "CategoryId";
    public static final String KEY_IS_SELECTED = "IsSelected";
    /**
     * Same layout as the UserFlag tables: the category id is the primary key, with selected and
     * dirty flags.
     */
    public static final String SQL_CREATE_STRING = UserFlag.createTable(TABLE_NAME, KEY_CATEGORY_ID, KEY_IS_SELECTED);

    /**
     * A new object holds id 0, not selected and not dirty until the setters run.
     */
    private long mId;
    private boolean mIsSelected;
    private boolean mIsDirty;

    public SelectedCategory() {
    }

    public SelectedCategory(long categoryId) {
        mId = categoryId;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public void setIsDirty(boolean isDirty) {
        mIsDirty = isDirty;
    }

    /**
     * Writes the row of this category, replacing the one it had.
     */
    public void save(Database database) {
        ContentValues values = new ContentValues();
        values.put(KEY_CATEGORY_ID, mId);
        values.put(KEY_IS_SELECTED, mIsSelected);
        values.put(UserFlag.KEY_IS_DIRTY, mIsDirty);
        // Replace on the primary key keeps one row per category. Unlike UserFlag.toggle, nothing
        // is written to the app database.
        database.insertWithOnConflict(TABLE_NAME, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
