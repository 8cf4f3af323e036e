package com.bridania.master.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The search database: the history of the user's searches.
 */
public class SearchDatabaseHelper extends SQLiteOpenHelper {

    private static final String HISTORY_TABLE = "SearchHistory";

    public SearchDatabaseHelper(Context context) {
        super(context, "search", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + HISTORY_TABLE
                + " (Query TEXT NOT NULL, AppId INTEGER NOT NULL, SearchedAt INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void clearHistoryTable() {
        getWritableDatabase().delete(HISTORY_TABLE, null, null);
    }

    public void addHistoryEntry(String query, int appId) {
        ContentValues values = new ContentValues();
        values.put("Query", query);
        values.put("AppId", appId);
        values.put("SearchedAt", System.currentTimeMillis());
        getWritableDatabase().insert(HISTORY_TABLE, null, values);
    }
}
