/*
 * Wraps one private SQLite file that opens lazily: getDatabase opens it, runs onCreate when the
 * stored version is 0 or onUpgrade when it is below getVersion, and records the resulting version.
 * Every query, insert, update, delete and transaction call goes through getDatabase, so whichever
 * comes first opens the file. Subclasses supply the schema in onCreate and may raise getVersion
 * and override onUpgrade. dropAndCreateDatabase reuses the same onCreate to rebuild from scratch.
 */
package com.bridania.master.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * An SQLite file with its own schema version: onCreate builds a new file, onUpgrade brings an
 * older one forward.
 */
public abstract class Database {

    private static final String TAG = Database.class.getSimpleName();

    private final Context mContext;
    private final String mName;
    /**
     * Null until the first getDatabase call, and held open after that.
     */
    private SQLiteDatabase mDatabase;

    public Database(Context context, String name) {
        mContext = context;
        mName = name;
    }

    protected abstract void onCreate();

    /**
     * Brings an older file to newVersion and returns the version it reached; a database that
     * never changed its schema keeps this default.
     */
    protected int onUpgrade(int oldVersion, int newVersion) {
        return newVersion;
    }

    /**
     * The schema version this class expects; a subclass that raises it makes getDatabase call
     * onUpgrade on files stored with a lower version.
     */
    public int getVersion() {
        return 1;
    }

    public String getName() {
        return mName;
    }

    /**
     * Opens the file on first use, creating or upgrading the schema as its version requires.
     */
    protected synchronized SQLiteDatabase getDatabase() {
        if (mDatabase == null) {
            // Assigned before onCreate runs because onCreate issues its statements through
            // execSQL, which re-enters getDatabase; the lock is reentrant, and the non-null field
            // stops a second open or endless recursion.
            mDatabase = mContext.openOrCreateDatabase(mName, Context.MODE_PRIVATE, null);
            int version = mDatabase.getVersion();
            // SQLite reports 0 for a file whose version was never set, that is, a new one. A
            // stored version above getVersion matches neither branch and is left unchanged.
            if (version == 0) {
                onCreate();
                mDatabase.setVersion(getVersion());
            } else if (version < getVersion()) {
                // The stored version is whatever onUpgrade returns; with the default, a move from
                // 1 to 2 stores 2.
                mDatabase.setVersion(onUpgrade(version, getVersion()));
            }
        }
        return mDatabase;
    }

    /**
     * Deletes every table and builds the schema again.
     */
    public synchronized void dropAndCreateDatabase() {
        SQLiteDatabase db = getDatabase();
        // Lists user tables only, skipping SQLite's internal sqlite_ tables and Android's
        // android_metadata, which are not part of the schema onCreate builds.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
        try {
            while (cursor.moveToNext()) {
                // The name is wrapped in double quotes so that table names which are keywords or
                // contain spaces still parse.
                db.execSQL("DROP TABLE IF EXISTS \"" + cursor.getString(0) + "\"");
            }
        } finally {
            // Closed in finally so that an SQL error while dropping does not leak the cursor.
            cursor.close();
        }
        onCreate();
        // The rebuilt schema is current, so the next open of this file does not call onUpgrade.
        db.setVersion(getVersion());
    }

    public void execSQL(String sql) {
        getDatabase().execSQL(sql);
    }

    public Cursor rawQuery(String sql) {
        return getDatabase().rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return getDatabase().rawQuery(sql, selectionArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public long insert(String table, ContentValues values) {
        return getDatabase().insert(table, null, values);
    }

    public long insertWithOnConflict(String table, ContentValues values, int conflictAlgorithm) {
        return getDatabase().insertWithOnConflict(table, null, values, conflictAlgorithm);
    }

    /**
     * The variants without whereArgs pass null, so the whereClause must carry its values itself
     * and contain no ? placeholders.
     */
    public int update(String table, ContentValues values, String whereClause) {
        return getDatabase().update(table, values, whereClause, null);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getDatabase().update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause) {
        return getDatabase().delete(table, whereClause, null);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getDatabase().delete(table, whereClause, whereArgs);
    }

    /**
     * Calls follow Android's order: beginTransaction, the writes, setTransactionSuccessful, then
     * endTransaction in a finally. endTransaction commits only if the transaction was marked
     * successful and otherwise rolls back.
     */
    public void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getDatabase().endTransaction();
    }
}
