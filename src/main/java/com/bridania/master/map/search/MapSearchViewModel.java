/*
 * Builds the map search index. initialize returns a Completable that does nothing until it is
 * subscribed. Then it splits the pin keys by type, loads POIs, stages and saved pins by id, tags
 * each row with its category's name and rank, replaces the helper's rows and keeps the categories
 * it found. getAllCategories returns a copy of that list, which stays empty until the Completable
 * has completed.
 */
package com.bridania.master.map.search;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.lifecycle.ViewModel;

import com.bridania.master.database.Database;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.model.POI;
import com.bridania.master.model.Searchable;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;

/**
 * The map search: indexes the pins on the map (POIs, stages, saved pins) and lists their
 * categories.
 */
public class MapSearchViewModel extends ViewModel {

    private final List<MapPinCategories> mCategories = new ArrayList<>();

    /**
     * Indexes the pins of the keys ("type_entityId") in the helper.
     */
    public Completable initialize(MapSearchDatabaseHelper helper, Database db, long mapId, List<String> pinKeys) {
        return Completable.fromAction(() -> {
            // Keeps one id list per pin type: 0 for POIs, 1 for stages, 2 for saved pins. Each
            // list starts with 0 so the IN lists below are never empty; for example, keys 0_5, 1_9
            // and 0_7 give "0,5,7", "0,9" and "0".
            List<StringBuilder> ids = new ArrayList<>();
            for (int type = 0; type < 3; type++) {
                ids.add(new StringBuilder("0"));
            }
            for (String key : pinKeys) {
                String[] typeAndId = key.split("_");
                // A key without an underscore, or with a non-numeric part, throws here and fails
                // the Completable. Types 3 and above are skipped.
                int type = Integer.parseInt(typeAndId[0]);
                if (type < 3) {
                    ids.get(type).append(',').append(Long.parseLong(typeAndId[1]));
                }
            }

            List<ContentValues> rows = new ArrayList<>();
            for (Searchable searchable : POI.getAllPoisForMap(mapId, db, ids.get(0).toString())) {
                POI poi = (POI) searchable;
                rows.add(row(poi.getName(), "POI", poi.getId(), poi.getMapPinCategoryId(), poi.getListViewImageUrl()));
            }
            // The second column is a literal type tag, which keeps the column order that addRows
            // expects: name, type, id, category, image. Saved pins take their category from their
            // map and have no image.
            addRows(rows, db.rawQuery("SELECT StageName, 'STAGE', StageId, MapPinCategoryId, BigImageUrl FROM Stages"
                    + " WHERE StageId IN (" + ids.get(1) + ")"));
            addRows(rows, db.rawQuery("SELECT s.Name, 'SAVED_PIN', s.SavedPinId, m.SavedPinCategoryId, NULL FROM SavedPin s"
                    + " JOIN Maps m ON m.MapId = s.MapId WHERE s.SavedPinId IN (" + ids.get(2) + ")"));

            // Each row takes its category's name and place in the sort order, which orders the tabs.
            List<MapPinCategories> categories = MapPinCategories.LOADER.loadCategories();
            List<MapPinCategories> found = new ArrayList<>();
            // Categories form the outer loop, so i is the category's rank in the loader's list and
            // found comes out in that order without duplicates. A row whose category id matches no
            // category gets no CategoryName or CategoryOrder.
            for (int i = 0; i < categories.size(); i++) {
                for (ContentValues row : rows) {
                    if (row.getAsLong("CategoryId") == categories.get(i).getId()) {
                        row.put("CategoryName", categories.get(i).getName());
                        row.put("CategoryOrder", i);
                        if (!found.contains(categories.get(i))) {
                            found.add(categories.get(i));
                        }
                    }
                }
            }
            helper.setEntries(rows);
            // The lock guards the swap because the action may run on a different thread from the
            // callers of getAllCategories.
            synchronized (mCategories) {
                mCategories.clear();
                mCategories.addAll(found);
            }
        });
    }

    private static ContentValues row(String name, String type, long entityId, long categoryId, String image) {
        ContentValues row = new ContentValues();
        row.put("Name", name);
        row.put("Type", type);
        row.put("EntityId", entityId);
        row.put("CategoryId", categoryId);
        row.put("Image", image);
        return row;
    }

    private static void addRows(List<ContentValues> rows, Cursor cursor) {
        try {
            while (cursor.moveToNext()) {
                rows.add(row(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3), cursor.getString(4)));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * The categories of the indexed pins, in their sort order.
     */
    public List<MapPinCategories> getAllCategories() {
        synchronized (mCategories) {
            return new ArrayList<>(mCategories);
        }
    }
}
