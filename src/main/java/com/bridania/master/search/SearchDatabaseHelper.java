/*
 * Keeps two SQLite tables in the "search" database, both split by app id: a history of queries and
 * a searchable index. addHistoryEntry appends queries and getHistory reads them back without
 * duplicates. updateSearchIndex rewrites one app's index in a single transaction, and search
 * matches substrings in the Words column.
 */
package com.bridania.master.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The search database: each app's search index (the words each artist, event and POI is found
 * by) and the history of the user's searches.
 */
public class SearchDatabaseHelper extends SQLiteOpenHelper {

    private static final String HISTORY_TABLE = "SearchHistory";
    private static final String INDEX_TABLE = "SearchIndex";

    public SearchDatabaseHelper(Context context) {
        super(context, "search", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets creation run again without failing on existing tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + HISTORY_TABLE
                + " (Query TEXT NOT NULL, AppId INTEGER NOT NULL, SearchedAt INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + INDEX_TABLE
                + " (AppId INTEGER NOT NULL, EntityId INTEGER, Type TEXT, Words TEXT, Key TEXT, Image TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void clearHistoryTable() {
        // A null where clause clears the history of every app, not just one.
        getWritableDatabase().delete(HISTORY_TABLE, null, null);
    }

    public void addHistoryEntry(String query, int appId) {
        ContentValues values = new ContentValues();
        values.put("Query", query);
        values.put("AppId", appId);
        // Milliseconds; used only to order getHistory.
        values.put("SearchedAt", System.currentTimeMillis());
        getWritableDatabase().insert(HISTORY_TABLE, null, values);
    }

    /**
     * The app's past queries, each once, the latest first.
     */
    public List<String> getHistory(int appId) {
        List<String> queries = new ArrayList<>();
        // GROUP BY merges repeats, which compare case-sensitively. Searches for "cat" at 100,
        // "dog" at 200 and "cat" at 300 give "cat", then "dog".
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT Query FROM " + HISTORY_TABLE
                + " WHERE AppId=? GROUP BY Query ORDER BY MAX(SearchedAt) DESC, MAX(rowid) DESC", new String[]{String.valueOf(appId)})) {
            while (cursor.moveToNext()) {
                queries.add(cursor.getString(0));
            }
        }
        return queries;
    }

    /**
     * Replaces the app's search index with these entries.
     */
    public void updateSearchIndex(int appId, List<SearchResult> entries) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Delete and inserts share one transaction. A throw before setTransactionSuccessful
            // rolls back to the previous index. An empty list leaves the app with no index.
            db.delete(INDEX_TABLE, "AppId=?", new String[]{String.valueOf(appId)});
            for (SearchResult entry : entries) {
                ContentValues values = new ContentValues();
                values.put("AppId", appId);
                values.put("EntityId", entry.getEntityId());
                values.put("Type", entry.getType());
                values.put("Words", entry.getWords());
                values.put("Key", entry.getKey());
                values.put("Image", entry.getImage());
                db.insert(INDEX_TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The entries of the app's index whose words hold the query (any case), by their shown text.
     */
    public List<SearchResultItem> search(String query, int appId) {
        List<SearchResultItem> items = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT Key, Type, EntityId, Image FROM " + INDEX_TABLE
                + " WHERE AppId=? AND Words LIKE ? ORDER BY Key COLLATE NOCASE", new String[]{String.valueOf(appId), "%" + query + "%"})) {
            while (cursor.moveToNext()) {
                // Constructor arguments follow the SELECT order: Key, Type, EntityId, Image.
                items.add(new SearchResultItem(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getString(3)));
            }
        }
        return items;
    }
}
