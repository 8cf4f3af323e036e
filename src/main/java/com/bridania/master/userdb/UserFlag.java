package com.bridania.master.userdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridania.master.database.DatabaseFactory;

/**
 * A flag the user sets on one item (an event scheduled, an artist liked), kept in the user
 * database so that it outlives a reset of the app database, and mirrored to the item's row in the
 * active app database, where the queries of the lists read it. Dirty marks a change the sync has
 * not posted yet.
 */
abstract class UserFlag {

    static final String KEY_IS_DIRTY = "IsDirty";

    private final String mTable;
    private final String mIdColumn;
    private final String mFlagColumn;
    private final String mAppTable;
    private final long mId;
    private boolean mFlag;
    private boolean mIsDirty;

    /**
     * The id is the key of the row in both the user and the app database.
     */
    UserFlag(String table, String idColumn, String flagColumn, String appTable, long id) {
        mTable = table;
        mIdColumn = idColumn;
        mFlagColumn = flagColumn;
        mAppTable = appTable;
        mId = id;
        // Reads the user database at construction, on the calling thread. No row leaves the flag
        // and dirty mark false.
        Cursor cursor = DatabaseFactory.getUserDatabase().rawQuery("SELECT " + flagColumn + ", " + KEY_IS_DIRTY
                + " FROM " + table + " WHERE " + idColumn + "=?", new String[]{String.valueOf(id)});
        try {
            if (cursor.moveToFirst()) {
                // Any stored value other than 1 counts as false.
                mFlag = cursor.getInt(0) == 1;
                mIsDirty = cursor.getInt(1) == 1;
            }
        } finally {
            cursor.close();
        }
    }

    static String createTable(String table, String idColumn, String flagColumn) {
        // The id column is the primary key, so an item has at most one row and a replace
        // overwrites it.
        return "CREATE TABLE IF NOT EXISTS " + table + "(" + idColumn + " INTEGER PRIMARY KEY," + flagColumn
                + " BOOLEAN," + KEY_IS_DIRTY + " BOOLEAN)";
    }

    boolean getFlag() {
        return mFlag;
    }

    public boolean isDirty() {
        return mIsDirty;
    }

    /**
     * Flips the flag and saves it. A second flip before a sync undoes the change, so it clears the
     * dirty mark again.
     */
    void toggle() {
        mFlag = !mFlag;
        mIsDirty = !mIsDirty;
        ContentValues values = new ContentValues();
        values.put(mIdColumn, mId);
        values.put(mFlagColumn, mFlag);
        values.put(KEY_IS_DIRTY, mIsDirty);
        // Replace inserts the row the first time and overwrites it afterwards.
        DatabaseFactory.getUserDatabase().insertWithOnConflict(mTable, values, SQLiteDatabase.CONFLICT_REPLACE);
        // Update only: with no row for the id in the app database nothing changes there. The
        // values carry the id column, so the app table needs it as well as the flag and IsDirty
        // columns.
        DatabaseFactory.getAppDatabase().update(mAppTable, values, mIdColumn + "=?", new String[]{String.valueOf(mId)});
    }
}
