/*
 * Keeps the pins of one map and the filters that hide them, for the map screen and its filter and
 * search screens. loadPins reads four kinds of pins for the map id, plus the hidden categories and
 * types stored in a MapFilters table made on demand; refreshPins checks each pin against the
 * hidden sets and emits lists of pins to add and delete. The map subscribes to those subjects and
 * calls showPins once ready, since the subjects do not replay. Parking-type, single-pin and friend
 * filters live in memory only; category and type filters are also written to the table.
 */
package com.bridania.master.map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.LongSparseArray;

import androidx.lifecycle.ViewModel;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.map.models.Pin;
import com.bridania.master.model.Map;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The pins of the map on screen and its filters, shared by the map and its filter and search
 * screens of one activity. The pins on the map are the map's pins that no filter hides; changes
 * reach the map through the add/delete subjects once it is ready (showPins).
 */
public class MapViewModel extends ViewModel {

    /** Rows of hidden pin categories ("category") and types ("type") per map. */
    private static final String FILTERS_TABLE = "MapFilters";
    /**
     * Side of a plain pin icon in pixels; selected icons are 48 * 3 / 2 = 72.
     */
    private static final int ICON_SIZE = 48;

    // Each kind of pin of a map: type, id, name, description, lat, long, type id, category id,
    // category name, colour, icon, can group. Parking lots are drawn by their parking type, under
    // its negated id so it never meets a map pin category's id.
    private static final String POI_PINS = "SELECT 0, p.MapPinId, p.MapPinName, p.MapPinDescription, p.Lat, p.Long,"
            + " p.MapPinTypeId, c.MapPinCategoryId, c.MapPinCategoryName, c.Color, c.IconUrl, c.CanGroup"
            + " FROM POI p, json_each(p.MapIds) LEFT JOIN MapPinCategories c ON c.MapPinCategoryId = p.MapPinCategoryId"
            + " WHERE json_each.value = CAST(? AS INTEGER)";
    /**
     * Stages have no pin type and select 0 for it, so in practice only their category filters
     * them.
     */
    private static final String STAGE_PINS = "SELECT 1, s.StageId, s.StageName, s.StageBio, s.Lat, s.Long,"
            + " 0, c.MapPinCategoryId, c.MapPinCategoryName, c.Color, c.IconUrl, c.CanGroup"
            + " FROM Stages s, json_each(s.MapIds) LEFT JOIN MapPinCategories c ON c.MapPinCategoryId = s.MapPinCategoryId"
            + " WHERE json_each.value = CAST(? AS INTEGER)";
    /**
     * Saved pins take their category from the map's SavedPinCategoryId rather than a column of
     * their own, and have no description.
     */
    private static final String SAVED_PINS = "SELECT 2, s.SavedPinId, s.Name, NULL, s.Lat, s.Long,"
            + " 0, c.MapPinCategoryId, c.MapPinCategoryName, c.Color, c.IconUrl, c.CanGroup"
            + " FROM SavedPin s JOIN Maps m ON m.MapId = s.MapId LEFT JOIN MapPinCategories c ON c.MapPinCategoryId = m.SavedPinCategoryId"
            + " WHERE s.MapId = ?";
    /**
     * The parking type's name also serves as the description; with no icon URL, createPinIcons
     * draws a circle in the type's colour, and the pin cannot group.
     */
    private static final String PARKING_PINS = "SELECT 4, p.ParkingId, p.ParkingName, t.ParkingTypeName, p.Lat, p.Long,"
            + " p.ParkingTypeId, -p.ParkingTypeId, t.ParkingTypeName, t.ParkingTypeColor, NULL, 0"
            + " FROM Parking p, json_each(p.MapIds) LEFT JOIN ParkingTypes t ON t.ParkingTypeId = p.ParkingTypeId"
            + " WHERE json_each.value = CAST(? AS INTEGER)";
    /**
     * Takes no map argument: every friend in the location table is read, whatever map is shown.
     */
    private static final String FRIEND_PINS = "SELECT 3, FacebookId, Name, NULL, Lat, Long, 0, 0, NULL, NULL, NULL, 0"
            + " FROM FacebookFriendLocation";

    private final PublishSubject<Pin> mAddPinSubject = PublishSubject.create();
    /**
     * Fed by removeSavedPin.
     */
    private final PublishSubject<Pin> mDeletePinSubject = PublishSubject.create();
    /**
     * List events from refreshPins and showPins; a PublishSubject does not replay, so a subscriber
     * sees only what is emitted after it subscribes.
     */
    private final PublishSubject<List<Pin>> mAddPinListSubject = PublishSubject.create();
    private final PublishSubject<List<Pin>> mDeletePinListSubject = PublishSubject.create();

    /**
     * Every pin the map could show, by pin key; linked so refreshPins visits pins in load order.
     */
    private final LinkedHashMap<String, Pin> mPins = new LinkedHashMap<>();
    /**
     * The subset of mPins now shown; getMarkerMap hands out this same map, not a copy.
     */
    private final HashMap<String, Pin> mPinsOnMap = new HashMap<>();
    /**
     * Ids of hidden categories, mirrored in the filters table.
     */
    private final HashSet<Long> mHiddenCategories = new HashSet<>();
    private final HashSet<Long> mHiddenTypes = new HashSet<>();
    /**
     * Hidden parking types, kept in memory only.
     */
    private final HashSet<Long> mHiddenParkingTypes = new HashSet<>();
    /**
     * Keys of saved and friend pins hidden one by one, in memory only.
     */
    private final HashSet<String> mHiddenPins = new HashSet<>();
    /**
     * Enlarged category icons for selected pins, filled by createPinIcons.
     */
    private final HashMap<Long, Bitmap> mSelectedPinIconMap = new HashMap<>();
    /**
     * Friends the filter screen lists, filled by getFacebookFriends when keep is true.
     */
    private final LongSparseArray<MapPinCategoryFilter> mFriendsMap = new LongSparseArray<>();
    /**
     * Every friend pin read so far, by friend id; getFacebookFriends writes it under its lock
     * because that callable can run off the main thread.
     */
    private final HashMap<Long, Pin> mFriendPins = new HashMap<>();
    /**
     * Map of the loaded pins, 0 after resetData; updateFilter changes memory only when its map id
     * equals this.
     */
    private long mMapId;

    /**
     * Empties every pin and filter set; no subject emits here.
     */
    public void resetData() {
        mPins.clear();
        mPinsOnMap.clear();
        mHiddenCategories.clear();
        mHiddenTypes.clear();
        mHiddenParkingTypes.clear();
        mHiddenPins.clear();
        mSelectedPinIconMap.clear();
        mFriendsMap.clear();
        mFriendPins.clear();
        mMapId = 0;
    }

    /**
     * Reads the map's pins and its stored filters; the pins no filter hides are then on the map.
     */
    public void loadPins(Database db, Map map) {
        // Pins go into mPins by key, so a pin read again replaces its earlier copy.
        mMapId = map.getId();
        // All four pin queries take this one map id argument.
        String[] args = {String.valueOf(mMapId)};
        for (String query : new String[]{POI_PINS, STAGE_PINS, SAVED_PINS, PARKING_PINS}) {
            for (Pin pin : readPins(db.rawQuery(query, args))) {
                mPins.put(pin.getKey(), pin);
            }
        }
        // filters creates the table first, so this works on a database that has never stored a
        // filter.
        Cursor cursor = filters(db).rawQuery("SELECT FilterType, FilterId FROM " + FILTERS_TABLE + " WHERE MapId = ?", args);
        try {
            // Any FilterType other than "type" counts as a category.
            while (cursor.moveToNext()) {
                (cursor.getString(0).equals("type") ? mHiddenTypes : mHiddenCategories).add(cursor.getLong(1));
            }
        } finally {
            cursor.close();
        }
        // Pins not yet on the map that the filters show go out in one add list.
        refreshPins();
    }

    private static List<Pin> readPins(Cursor cursor) {
        List<Pin> pins = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Columns follow the fixed order of the pin queries; a SQL NULL read with getLong
                // or getInt gives 0, so a pin with no category gets category id 0 and a NULL
                // CanGroup means false.
                pins.add(new Pin(cursor.getInt(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3),
                        cursor.getDouble(4), cursor.getDouble(5), cursor.getLong(6), cursor.getLong(7),
                        cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getInt(11) != 0));
            }
        } finally {
            cursor.close();
        }
        return pins;
    }

    private boolean isShown(Pin pin) {
        // A pin hidden on its own stays hidden whatever its category.
        if (mHiddenPins.contains(pin.getKey())) {
            return false;
        }
        switch (pin.getType()) {
            case Pin.TYPE_FRIEND:
                // Friend pins pass every category, type and parking filter; only the per-pin set
                // can hide them.
                return true;
            case Pin.TYPE_PARKING:
                // Parking pins are filtered by parking type only, which the query puts in the type
                // id column.
                return !mHiddenParkingTypes.contains(pin.getMapPinTypeId());
            default:
                // A POI, stage or saved pin is hidden when either its category or its type is
                // hidden.
                return !mHiddenCategories.contains(pin.getMapPinCategoryId()) && !mHiddenTypes.contains(pin.getMapPinTypeId());
        }
    }

    /**
     * Puts the pins the filters now show on the map and takes off the others, telling the map.
     */
    private void refreshPins() {
        List<Pin> added = new ArrayList<>();
        List<Pin> deleted = new ArrayList<>();
        for (Pin pin : mPins.values()) {
            // Pins that stay shown or stay hidden cause no event.
            boolean onMap = mPinsOnMap.containsKey(pin.getKey());
            if (isShown(pin) && !onMap) {
                mPinsOnMap.put(pin.getKey(), pin);
                added.add(pin);
            } else if (!isShown(pin) && onMap) {
                mPinsOnMap.remove(pin.getKey());
                deleted.add(pin);
            }
        }
        // Deletes go out before adds, and empty lists are not sent.
        if (!deleted.isEmpty()) {
            mDeletePinListSubject.onNext(deleted);
        }
        if (!added.isEmpty()) {
            mAddPinListSubject.onNext(added);
        }
    }

    /**
     * Hands every pin on the map to the map that has just become ready.
     */
    public void showPins() {
        // A copy, so later changes to mPinsOnMap do not alter the list the map receives.
        mAddPinListSubject.onNext(new ArrayList<>(mPinsOnMap.values()));
    }

    public ArrayList<String> getPinsOnMap() {
        return new ArrayList<>(mPinsOnMap.keySet());
    }

    public HashMap<String, Pin> getMarkerMap() {
        return mPinsOnMap;
    }

    public Observable<Pin> getAddPinSubject() {
        return mAddPinSubject;
    }

    public Observable<Pin> getDeletePinSubject() {
        return mDeletePinSubject;
    }

    public Observable<List<Pin>> getAddPinListSubject() {
        return mAddPinListSubject;
    }

    public Observable<List<Pin>> getDeletePinListSubject() {
        return mDeletePinListSubject;
    }

    public HashMap<Long, Bitmap> getSelectedPinIconMap() {
        return mSelectedPinIconMap;
    }

    /**
     * The icon of each category of the map's pins, and its larger selected form.
     */
    public HashMap<Long, Bitmap> createPinIcons(Context context) {
        HashMap<Long, Bitmap> icons = new HashMap<>();
        for (Pin pin : mPins.values()) {
            // One icon per category: the first pin of a category decides whether its URL or its
            // colour is used.
            if (!icons.containsKey(pin.getMapPinCategoryId())) {
                // Downloads an image for each category with an icon URL, so this runs off the main
                // thread; FestMapFragment calls it on the io scheduler.
                Bitmap icon = pin.getIconUrl() != null ? createPinIcon(context, pin.getIconUrl()) : circle(pin.getColor());
                icons.put(pin.getMapPinCategoryId(), icon);
                // The selected icon is the plain one scaled to 72 x 72 pixels.
                mSelectedPinIconMap.put(pin.getMapPinCategoryId(),
                        Bitmap.createScaledBitmap(icon, ICON_SIZE * 3 / 2, ICON_SIZE * 3 / 2, true));
            }
        }
        return icons;
    }

    /**
     * The image at the URL as a pin icon, or a grey circle when it cannot be had.
     */
    public Bitmap createPinIcon(Context context, String url) {
        try {
            // Any failure, whether a bad URL, a network error or undecodable bytes, ends in the
            // grey circle.
            byte[] bytes = download(url);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // decodeByteArray returns null when the bytes are not an image.
            if (bitmap != null) {
                return Bitmap.createScaledBitmap(bitmap, ICON_SIZE, ICON_SIZE, true);
            }
        } catch (Exception e) {
            // falls back to the plain icon
        }
        // With a null colour, startsWith throws inside circle's own try, so the circle is grey.
        return circle(null);
    }

    private static Bitmap circle(String color) {
        Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        try {
            // Takes the colour with or without a leading #, e.g. "FF0000" becomes "#FF0000"; a
            // null or unparsable colour falls to grey.
            paint.setColor(Color.parseColor(color.startsWith("#") ? color : "#" + color));
        } catch (Exception e) {
            paint.setColor(Color.GRAY);
        }
        // Centre and radius are half the icon size, so the circle fills the 48 x 48 bitmap.
        new Canvas(bitmap).drawCircle(ICON_SIZE / 2f, ICON_SIZE / 2f, ICON_SIZE / 2f, paint);
        return bitmap;
    }

    private static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Loops until read returns -1 at the end of the stream.
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    public Single<String> fetchMapStyleJson(Context context, Map map, int appId) {
        // The download runs when and where the Single is subscribed, and the body is decoded as
        // UTF-8.
        return Single.fromCallable(() -> new String(download(map.getStyleUrl()), StandardCharsets.UTF_8));
    }

    public Single<InputStream> fetchKml(Context context, Map map, int appId) {
        // The whole file is read into memory and handed back as a byte stream.
        return Single.fromCallable(() -> new ByteArrayInputStream(download(map.getKmlUrl())));
    }

    // ---- filters of pin categories and types

    private static Database filters(Database db) {
        // Run before each use of the table, so it exists whichever method touches it first; the
        // primary key keeps each hidden filter once per map.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + FILTERS_TABLE
                + "(MapId INTEGER, FilterType TEXT, FilterId INTEGER, PRIMARY KEY(MapId, FilterType, FilterId))");
        return db;
    }

    private static List<MapPinCategoryFilter> readFilters(Database db, String query, String[] args, int entityType) {
        List<MapPinCategoryFilter> list = new ArrayList<>();
        Cursor cursor = filters(db).rawQuery(query, args);
        try {
            while (cursor.moveToNext()) {
                // Column 2 is the hidden flag from hidden(), so 0 there means the row is checked.
                list.add(new MapPinCategoryFilter(cursor.getLong(0), cursor.getString(1), entityType, cursor.getInt(2) == 0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String hidden(String filterType, String idColumn) {
        // Adds one ? for the map id; as it sits in the select list, that argument must come first
        // in the caller's array.
        return "EXISTS(SELECT 1 FROM " + FILTERS_TABLE + " f WHERE f.MapId = ? AND f.FilterType = '" + filterType
                + "' AND f.FilterId = " + idColumn + ")";
    }

    /**
     * The categories of the map's POIs and stages, and its saved-pin category; checked unless hidden.
     */
    public List<MapPinCategoryFilter> getMapPinCategories(Database db, long mapId) {
        String id = String.valueOf(mapId);
        // Four arguments in order: the map id for hidden, then for the POI, stage and Maps
        // subqueries.
        return readFilters(db, "SELECT c.MapPinCategoryId, c.MapPinCategoryName, " + hidden("category", "c.MapPinCategoryId")
                + " FROM MapPinCategories c WHERE c.MapPinCategoryId IN ("
                + "SELECT p.MapPinCategoryId FROM POI p, json_each(p.MapIds) WHERE json_each.value = CAST(? AS INTEGER)"
                + " UNION SELECT s.MapPinCategoryId FROM Stages s, json_each(s.MapIds) WHERE json_each.value = CAST(? AS INTEGER)"
                + " UNION SELECT SavedPinCategoryId FROM Maps WHERE MapId = ?) ORDER BY c.SortOrder",
                new String[]{id, id, id, id}, Pin.TYPE_POI);
    }

    /**
     * The parking types of the map's parking lots; checked unless hidden.
     */
    public List<MapPinCategoryFilter> getMapPinCategories(Context context) {
        List<MapPinCategoryFilter> list = new ArrayList<>();
        // Uses mMapId, the map last loaded, and takes the checked state from the in-memory parking
        // set, not the table.
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT ParkingTypeId, ParkingTypeName FROM ParkingTypes"
                + " WHERE ParkingTypeId IN (SELECT p.ParkingTypeId FROM Parking p, json_each(p.MapIds) WHERE json_each.value = CAST(? AS INTEGER))"
                + " ORDER BY ParkingTypeName", new String[]{String.valueOf(mMapId)});
        try {
            while (cursor.moveToNext()) {
                list.add(new MapPinCategoryFilter(cursor.getLong(0), cursor.getString(1), Pin.TYPE_PARKING,
                        !mHiddenParkingTypes.contains(cursor.getLong(0))));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public MapPinCategoryFilter getSavedPinCategory(Database db, long mapId) {
        String id = String.valueOf(mapId);
        // Two arguments: hidden's map id, then the map; get(0) expects the map's saved-pin
        // category to exist in MapPinCategories, and with no row the list is empty and get throws.
        return readFilters(db, "SELECT c.MapPinCategoryId, c.MapPinCategoryName, " + hidden("category", "c.MapPinCategoryId")
                + " FROM MapPinCategories c JOIN Maps m ON m.SavedPinCategoryId = c.MapPinCategoryId WHERE m.MapId = ?",
                new String[]{id, id}, Pin.TYPE_SAVED_PIN).get(0);
    }

    /**
     * How many types of the category the map's POIs have.
     */
    public int getMapPinTypeCount(Database db, long mapId, long categoryId) {
        return getMapPinTypes(db, mapId, categoryId).size();
    }

    public List<MapPinCategoryFilter> getMapPinTypes(Database db, long mapId, long categoryId) {
        String id = String.valueOf(mapId);
        // Arguments: hidden's map id, the category, then the map id for the POI subquery.
        return readFilters(db, "SELECT t.MapPinTypeId, t.MapPinTypeDisplayName, " + hidden("type", "t.MapPinTypeId")
                + " FROM MapPinTypes t WHERE t.MapPinCategoryId = ? AND t.MapPinTypeId IN ("
                + "SELECT p.MapPinTypeId FROM POI p, json_each(p.MapIds) WHERE json_each.value = CAST(? AS INTEGER)) ORDER BY t.SortOrder",
                new String[]{id, String.valueOf(categoryId), id}, Pin.TYPE_POI);
    }

    public void updateCategory(Database db, long categoryId, long mapId, boolean checked) {
        updateFilter(db, "category", categoryId, mapId, checked, mHiddenCategories);
    }

    public void updateType(Database db, long typeId, long mapId, boolean checked) {
        updateFilter(db, "type", typeId, mapId, checked, mHiddenTypes);
    }

    private void updateFilter(Database db, String filterType, long id, long mapId, boolean checked, HashSet<Long> hidden) {
        // Order matches the delete's where clause.
        String[] args = {String.valueOf(mapId), filterType, String.valueOf(id)};
        // Checked means shown, so its row is deleted; unchecked inserts a row, and CONFLICT_IGNORE
        // makes hiding twice a no-op.
        if (checked) {
            filters(db).delete(FILTERS_TABLE, "MapId = ? AND FilterType = ? AND FilterId = ?", args);
        } else {
            ContentValues values = new ContentValues();
            values.put("MapId", mapId);
            values.put("FilterType", filterType);
            values.put("FilterId", id);
            filters(db).insertWithOnConflict(FILTERS_TABLE, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
        // Memory and the map change only for the map loaded now; for another map only the table
        // changes, read when loadPins next runs for it.
        if (mapId == mMapId) {
            if (checked) {
                hidden.remove(id);
            } else {
                hidden.add(id);
            }
            refreshPins();
        }
    }

    /**
     * Not stored, so parking filters are lost when the view model is reset.
     */
    public void updateParkingCategory(long parkingTypeId, boolean checked) {
        if (checked) {
            mHiddenParkingTypes.remove(parkingTypeId);
        } else {
            mHiddenParkingTypes.add(parkingTypeId);
        }
        refreshPins();
    }

    private void updatePin(String key, boolean checked) {
        if (checked) {
            mHiddenPins.remove(key);
        } else {
            mHiddenPins.add(key);
        }
        refreshPins();
    }

    // ---- saved pins

    public List<MapPinCategoryFilter> getSavedPins(Database db, long mapId) {
        List<MapPinCategoryFilter> list = new ArrayList<>();
        // Reads the saved pins again from the database, sorted by name, rather than from mPins.
        for (Pin pin : readPins(db.rawQuery(SAVED_PINS + " ORDER BY s.Name", new String[]{String.valueOf(mapId)}))) {
            list.add(new MapPinCategoryFilter(pin.getEntityId(), pin.getName(), Pin.TYPE_SAVED_PIN,
                    !mHiddenPins.contains(pin.getKey())));
        }
        return list;
    }

    public void updateSavedPins(long savedPinId, boolean checked) {
        updatePin(Pin.TYPE_SAVED_PIN + "_" + savedPinId, checked);
    }

    /**
     * Stores a pin the user dropped on the map; the caller puts it on the map.
     */
    public Pin createSavedPin(Database db, Map map, String name, double latitude, double longitude) {
        ContentValues values = new ContentValues();
        values.put("Name", name);
        values.put("Lat", latitude);
        values.put("Long", longitude);
        values.put("MapId", map.getId());
        // insert gives the new row id, which the re-read below uses.
        long id = db.insert("SavedPin", values);
        // Re-read through SAVED_PINS so the new pin has the same columns, category included, as
        // loaded ones.
        Pin pin = readPins(db.rawQuery(SAVED_PINS + " AND s.SavedPinId = ?",
                new String[]{String.valueOf(map.getId()), String.valueOf(id)})).get(0);
        mPins.put(pin.getKey(), pin);
        // Put on the map with no subject event; the caller draws its marker.
        mPinsOnMap.put(pin.getKey(), pin);
        return pin;
    }

    public void removeSavedPin(long savedPinId) {
        String key = Pin.TYPE_SAVED_PIN + "_" + savedPinId;
        mPins.remove(key);
        // Emits only when the pin was on the map.
        Pin pin = mPinsOnMap.remove(key);
        if (pin != null) {
            mDeletePinSubject.onNext(pin);
        }
    }

    // ---- friends who share their location

    public LongSparseArray<MapPinCategoryFilter> getFriendsMap() {
        return mFriendsMap;
    }

    /**
     * The friends who share their location (only those whose location is known, with
     * locatedOnly), as filter rows, checked unless hidden; with keep, they also become the friends
     * the filter screen lists again.
     */
    public Single<List<MapPinCategoryFilter>> getFacebookFriends(Context context, boolean locatedOnly, boolean keep) {
        return Single.fromCallable(() -> {
            List<MapPinCategoryFilter> friends = new ArrayList<>();
            // locatedOnly adds the WHERE; without it, friends with no location are read too, their
            // Lat and Long reading as 0.
            String query = FRIEND_PINS + (locatedOnly ? " WHERE Lat IS NOT NULL" : "") + " ORDER BY Name";
            for (Pin pin : readPins(DatabaseFactory.getAppDatabase().rawQuery(query))) {
                MapPinCategoryFilter friend = new MapPinCategoryFilter(pin.getEntityId(), pin.getName(), Pin.TYPE_FRIEND,
                        !mHiddenPins.contains(pin.getKey()));
                friends.add(friend);
                // The callable may run on any thread, so writes to both friend maps are done under
                // mFriendPins's lock.
                synchronized (mFriendPins) {
                    mFriendPins.put(pin.getEntityId(), pin);
                    if (keep) {
                        mFriendsMap.put(pin.getEntityId(), friend);
                    }
                }
            }
            return friends;
        });
    }

    public void showFriendPins(List<MapPinCategoryFilter> friends) {
        for (MapPinCategoryFilter friend : friends) {
            // Friends that getFacebookFriends never read have no pin and are skipped.
            Pin pin = mFriendPins.get(friend.getId());
            if (pin != null) {
                // Adding to mPins is enough; refreshPins then checks mHiddenPins before putting
                // each on the map.
                mPins.put(pin.getKey(), pin);
            }
        }
        refreshPins();
    }

    public void updateFriendPin(long friendId, boolean checked) {
        updatePin(Pin.TYPE_FRIEND + "_" + friendId, checked);
    }

    public void removeFriendsFromMap() {
        for (Pin pin : mFriendPins.values()) {
            mPins.remove(pin.getKey());
        }
        refreshPins();
    }
}
