package com.bridania.master.map.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridania.master.search.SearchResultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The index of the map search: one row per pin on the map (name, kind, entity id, category,
 * image), filled anew for each search.
 */
public class MapSearchDatabaseHelper extends SQLiteOpenHelper {

    private static final String TABLE = "MapSearch";

    public MapSearchDatabaseHelper(Context context) {
        super(context, "map_search.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + "(Name TEXT, Type TEXT, EntityId INTEGER, CategoryId INTEGER,"
                + " CategoryName TEXT, CategoryOrder INTEGER, Image TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the index with the given rows.
     */
    public void setEntries(List<ContentValues> rows) {
        SQLiteDatabase db = getWritableDatabase();
        // Delete and inserts share one transaction: if an insert throws, endTransaction runs
        // without setTransactionSuccessful and the old rows come back.
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            for (ContentValues row : rows) {
                db.insert(TABLE, null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The categories (id, name) of the pins whose name contains the query, in category order.
     */
    public Cursor getCategoriesForQuery(String query) {
        // LIKE matches substrings and, in SQLite, ignores ASCII case; a % or _ typed in the query
        // acts as a wildcard. Every row of a category carries the same order, so MIN only picks it
        // for the group. The caller closes the cursor.
        return getReadableDatabase().rawQuery("SELECT CategoryId, CategoryName FROM " + TABLE
                + " WHERE Name LIKE ? GROUP BY CategoryId ORDER BY MIN(CategoryOrder)", new String[]{"%" + query + "%"});
    }

    /**
     * The pins of the category, by name; with a query, those whose name contains it.
     */
    public List<SearchResultItem> getItems(long categoryId, String query) {
        List<SearchResultItem> items = new ArrayList<>();
        // A null query becomes "%%", which lists every named pin of the category.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT Name, Type, EntityId, Image FROM " + TABLE
                        + " WHERE CategoryId = ? AND Name LIKE ? ORDER BY Name",
                new String[]{String.valueOf(categoryId), "%" + (query == null ? "" : query) + "%"});
        try {
            while (cursor.moveToNext()) {
                items.add(new SearchResultItem(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getString(3)));
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
