/*
 * Models one map point of interest and moves it between four forms: a server JSON object, a row of
 * the POI SQLite table, an Android Parcel and the in-memory object. The nested loader registers
 * per-column parsers, supplies the table schema, rebuilds objects from cursor rows (adding a price
 * range and sub-types from other tables), and runs the discover, sub-type and map queries that
 * return POI lists. Instances handed out by those queries come either from ModelCore by id or
 * straight from cursor rows. Favorite and dirty flags are written to the table as soon as
 * setIsFavorited or clearDirty runs. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.api.FestModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.profile.ProfileModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a point of interest on the map, such as a vendor. */
public class POI extends Model implements Parcelable, FestModel, DiscoverModel, Searchable, ProfileModel {

    private static final String TAG = POI.class.getSimpleName();
    /**
     * KEY_POI_ID and MAP_PIN_ID hold the same column name, as do several other public/private
     * pairs below (Facebook, Instagram, MapPinWebsite, SortOrder, MapPinCategoryId, MapPinTypeId),
     * so changing one string without its twin splits one column into two names.
     */
    public static final String KEY_POI_ID = "MapPinId";
    private static final String AVERAGE_RATING = "AverageRating";
    private static final String BIG_IMAGE_URL = "BigImageUrl";
    private static final String BOOTH_CODE = "BoothCode";
    private static final String FACEBOOK = "Facebook";
    private static final String INSTAGRAM = "Instagram";
    private static final String IS_REMOVED = "IsRemoved";
    private static final String LAT = "Lat";
    private static final String LISTVIEW_IMAGE_URL = "ListViewImageUrl";
    private static final String LONG = "Long";
    private static final String MAP_PIN_ADDRESS = "MapPinAddress";
    private static final String MAP_PIN_COMMON_LOCATION = "MapPinCommonLocation";
    private static final String MAP_PIN_DESCRIPTION = "MapPinDescription";
    private static final String MAP_PIN_ID = "MapPinId";
    private static final String MAP_PIN_NAME = "MapPinName";
    private static final String MAP_PIN_TYPE_DISPLAY_NAME = "MapPinTypeDisplayName";
    private static final String MAP_PIN_TYPE_ID = "MapPinTypeId";
    private static final String MAP_PIN_WEBSITE = "MapPinWebsite";
    /**
     * The JSON constructor reads the review count under this key, while the table column, the
     * cursor read and getContentValues all use the literal "ReviewCount".
     */
    private static final String NUMBER_OF_REVIEWS = "NumberOfReviews";
    private static final String SORT_ORDER = "SortOrder";
    private static final String TWITTER_HANDLE = "TwitterHandle";
    /**
     * Set to 1 by setIsFavorited and back to 0 by clearDirty; getAllDirtyMapPinItemIds selects
     * rows where it equals 1.
     */
    public static final String KEY_IS_DIRTY = "IsDirty";
    private static final String MAP_PIN_CATEGORY_ID = "MapPinCategoryId";
    public static final String KEY_LIKED_TIME = "LikedTime";
    public static final String KEY_POI_FAVORITED = "IsFavorited";
    public static final String KEY_FACEBOOK_URL = "Facebook";
    public static final String KEY_INSTAGRAM_URL = "Instagram";
    public static final String KEY_WEBSITE = "MapPinWebsite";
    public static final String KEY_SORT_ORDER = "SortOrder";
    public static final String KEY_TABLE_NAME = "POI";
    public static final String KEY_MAP_PIN_CATEGORY_ID = "MapPinCategoryId";
    public static final String KEY_PREFERRED_MAP_ID = "PreferredMapId";
    /**
     * Column holding the map ids as JSON array text, e.g. "[3,7]"; getAllPoisForMap and
     * getAllPoiCategoriesForMap expand it with SQLite's json_each.
     */
    public static final String KEY_MAP_IDS = "MapIds";
    public static final String KEY_MAP_PIN_TYPE_ID = "MapPinTypeId";

    public SubTypes subType;

    /** Helper class for building POI instances. */
    public static class POILoader extends ModelLoader {
        /**
         * Private, so LOADER is the only instance. Each entry registers a parser under a column
         * constant; the name string given to the parser is the same as the column except where
         * noted below.
         */
        private POILoader() {
            putParserHelper(MAP_PIN_ID, new JsonLongParser(MAP_PIN_ID));
            putParserHelper(MAP_PIN_TYPE_ID, new JsonLongParser(MAP_PIN_TYPE_ID));
            putParserHelper(MAP_PIN_NAME, new JsonStringParser(MAP_PIN_NAME));
            putParserHelper(MAP_PIN_DESCRIPTION, new JsonStringParser(MAP_PIN_DESCRIPTION));
            putParserHelper(LAT, new JsonDoubleParser(LAT));
            putParserHelper(LONG, new JsonDoubleParser(LONG));
            putParserHelper(MAP_PIN_COMMON_LOCATION, new JsonStringParser(MAP_PIN_COMMON_LOCATION));
            putParserHelper(IS_REMOVED, new JsonBooleanParser(IS_REMOVED));
            putParserHelper(BIG_IMAGE_URL, new JsonStringParser(BIG_IMAGE_URL));
            putParserHelper(LISTVIEW_IMAGE_URL, new JsonStringParser(LISTVIEW_IMAGE_URL));
            putParserHelper(TWITTER_HANDLE, new JsonStringParser(TWITTER_HANDLE));
            putParserHelper(MAP_PIN_TYPE_DISPLAY_NAME, new JsonStringParser(MAP_PIN_TYPE_DISPLAY_NAME));

            // Registered under NUMBER_OF_REVIEWS but built with "ReviewCount", which is the column
            // name the table and loadModel use.
            putParserHelper(NUMBER_OF_REVIEWS, new JsonStringParser("ReviewCount"));
            putParserHelper(AVERAGE_RATING, new JsonStringParser(AVERAGE_RATING));

            putParserHelper(MAP_PIN_WEBSITE, new JsonStringParser(MAP_PIN_WEBSITE));
            putParserHelper(BOOTH_CODE, new JsonStringParser(BOOTH_CODE));
            putParserHelper(FACEBOOK, new JsonStringParser(FACEBOOK));
            putParserHelper(INSTAGRAM, new JsonStringParser(INSTAGRAM));
            putParserHelper(SORT_ORDER, new JsonLongParser(SORT_ORDER));
            putParserHelper(MAP_PIN_CATEGORY_ID, new JsonLongParser(MAP_PIN_CATEGORY_ID));

            putParserHelper(KEY_PREFERRED_MAP_ID, new JsonLongParser(KEY_PREFERRED_MAP_ID));
            // MapIds is the one array-valued entry; in the table it is kept as text (see
            // getSqlCreateString).
            putParserHelper(KEY_MAP_IDS, new JsonLongArrayParser(KEY_MAP_IDS));
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("POI", "EatDrink", "Vendors", "Attractions", "Essentials", "VIP", "Assistance");
        }

        @Override
        public ModelType getModelType() {
            return ModelType.POI;
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return MAP_PIN_ID;
        }

        /**
         * Builds a POI from the cursor's current row, naming each column it reads, so column order
         * in the query does not matter. Fields with no column here (mIsTried, mIsVendor,
         * mMapPinAddress) stay at their Java defaults.
         */
        @Override
        public Model loadModel(Cursor cursor) {
            // Load Data
            POI poi = new POI();
            poi.mMapPinId = readLong(cursor, MAP_PIN_ID);
            poi.mMapPinTypeId = readLong(cursor, MAP_PIN_TYPE_ID);
            poi.mMapPinName = readString(cursor, MAP_PIN_NAME);
            poi.mMapPinDescription = readString(cursor, MAP_PIN_DESCRIPTION);
            poi.mLat = readDouble(cursor, LAT);
            poi.mLong = readDouble(cursor, LONG);
            poi.mMapPinCommonLocation = readString(cursor, MAP_PIN_COMMON_LOCATION);
            poi.mIsRemoved = readBoolean(cursor, IS_REMOVED);
            poi.mIsDirty = readBoolean(cursor, KEY_IS_DIRTY);
            poi.mIsFavorited = readBoolean(cursor, KEY_POI_FAVORITED);
            poi.mBigImageUrl = readString(cursor, BIG_IMAGE_URL);
            poi.mListViewImageUrl = readString(cursor, LISTVIEW_IMAGE_URL);
            poi.mMasterImageUrl = readString(cursor, "MasterImageUrl");
            poi.mOriginalImageUrl = readString(cursor, "OriginalImageUrl");
            poi.mSmallImageUrl = readString(cursor, "SmallImageUrl");
            poi.mTwitterHandle = readString(cursor, TWITTER_HANDLE);
            poi.mMapPinTypeDisplayName = readString(cursor, MAP_PIN_TYPE_DISPLAY_NAME);

            poi.mAverageRating = readDouble(cursor, AVERAGE_RATING);
            poi.mReviewCount = readInt(cursor, "ReviewCount");

            poi.mMapPinWebsite = readString(cursor, MAP_PIN_WEBSITE);
            poi.mBoothCode = readString(cursor, BOOTH_CODE);
            poi.mFacebookUrl = readString(cursor, FACEBOOK);
            poi.mInstagramUrl = readString(cursor, INSTAGRAM);

            poi.mLikedTime = readLong(cursor, KEY_LIKED_TIME);
            poi.mSortOrder = readInt(cursor, SORT_ORDER);
            poi.mMapPinCategoryId = readLong(cursor, KEY_MAP_PIN_CATEGORY_ID);
            poi.mPreferredMapId = readLong(cursor, KEY_PREFERRED_MAP_ID);
            poi.mMapIds = readString(cursor, KEY_MAP_IDS);

            // Calculate the Price Range for the POI based on the MapPinItems tied to it
            final double priceFrom = MapPinItems.LOADER.loadPriceFrom(poi.getId());
            final double priceTo = MapPinItems.LOADER.loadPriceTo(poi.getId());
            poi.mPriceRange = MapPinItems.getPriceRange(priceFrom, priceTo, true);

            // Besides the cursor reads, each call makes the two price lookups above and this
            // sub-type lookup against the app database, so loading many rows costs three further
            // loader calls per row.
            final Database database = DatabaseFactory.getAppDatabase();
            poi.mSubTypesList = (ArrayList) SubTypes.LOADER.getSubTypesFromPOIId(database, poi.getId());

            return poi;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        /**
         * Returns POIs ordered best-rated first. Only ids are selected; each full POI then comes
         * from ModelCore.requestModel, so each entry is whatever ModelCore returns for that id.
         */
        public List<POI> loadDiscoverHighestRatedVendors(String groupId, boolean hasImage) {
            List<POI> vendors = new ArrayList<POI>();

            final Database db = DatabaseFactory.getAppDatabase();
            // Only vendors with a big image
            String whereCondition = null;
            if (hasImage) {
                // With hasImage false the selection stays null and every row is considered; with
                // true, rows whose BigImageUrl is SQL NULL are dropped, while an empty string
                // still passes.
                whereCondition = BIG_IMAGE_URL + " NOT NULL";
            }

            // Ties cascade: two vendors rated 4.5 with 10 and 3 reviews come out 10-review first;
            // if rating and count both match, ascending name decides.
            String orderBy = AVERAGE_RATING + " DESC," +
                    " " + "ReviewCount" + " DESC," +
                    " " + MAP_PIN_NAME + " ASC";

            Cursor cursor = db.query(getTableName(), new String[]{MAP_PIN_ID}, whereCondition, null, null, null, orderBy, groupId);
            if (cursor != null) {
                try {
                    final int poiIndex = cursor.getColumnIndex(KEY_POI_ID);
                    while (cursor.moveToNext()) {
                        try {
                            // Any exception for one id, including a failed cast, is swallowed and
                            // that id is skipped, so the list can be shorter than the cursor.
                            vendors.add((POI) ModelCore.getCore().requestModel(getModelType(), cursor.getLong(poiIndex)));
                        } catch (Exception e) {
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            return vendors;

        }

        /**
         * Lists featured POIs by joining the POI table with FeaturedMapPins on the id. byName true
         * orders by POI name; false uses the featured table's SortOrder. groupId is pasted in as
         * the LIMIT value, so it must be numeric text: "5" gives at most five rows.
         */
        public List<POI> loadDiscoverFeaturedVendors(String groupId, boolean byName) {

            final Database db = DatabaseFactory.getAppDatabase();

            String query = byName ?
                    "SELECT " + KEY_TABLE_NAME + ".* FROM " + KEY_TABLE_NAME + " INNER JOIN FeaturedMapPins ON " + POI.KEY_TABLE_NAME + "." + POI.KEY_POI_ID + " = FeaturedMapPins." + POI.KEY_POI_ID + " ORDER BY " + KEY_TABLE_NAME + "." + MAP_PIN_NAME + " ASC LIMIT " + groupId :
                    "SELECT " + KEY_TABLE_NAME + ".* FROM " + KEY_TABLE_NAME + " INNER JOIN FeaturedMapPins ON " + POI.KEY_TABLE_NAME + "." + POI.KEY_POI_ID + " = FeaturedMapPins." + POI.KEY_POI_ID + " ORDER BY FeaturedMapPins." + KEY_SORT_ORDER + " ASC LIMIT " + groupId;
            Cursor cursor = db.rawQuery(query);
            return loadDiscoverPoisCursor(cursor);
        }

        /**
         * Unlike the id-based loaders, this one builds each POI directly from the current row with
         * LOADER.loadModel, so the cursor must carry the POI columns, as the POI.* select above
         * does. A row whose load throws is logged by id and skipped; the cursor is closed in the
         * finally block.
         */
        private List<POI> loadDiscoverPoisCursor(Cursor cursor) {
            List<POI> pois = new ArrayList<POI>();
            if (cursor != null) {
                try {
                    int poiIndex = cursor.getColumnIndex(KEY_POI_ID);
                    while (cursor.moveToNext()) {
                        try {
                            pois.add((POI) POI.LOADER.loadModel(cursor));
                        } catch (Exception e) {
                            Log.w(TAG, "Null event returned from id " + cursor.getLong(poiIndex));
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            return pois;
        }

        /**
         * Takes ids from ModelQueries.getAllPOIIdsByCategory for groupFilter and resolves each one
         * through ModelCore, keeping the order of that id list; ids that throw are skipped.
         */
        public List<POI> loadDiscoverPOICategories(String groupId, boolean hasImage, int groupFilter) {
            List<POI> pois = new ArrayList<POI>();

            final Database db = DatabaseFactory.getAppDatabase();

            List<Long> poisByCategory = ModelQueries.getAllPOIIdsByCategory(db, groupFilter);

            for (int d = 0; d < poisByCategory.size(); d++) {

                try {
                    POI poi = (POI) ModelCore.getCore().requestModel(getModelType(), poisByCategory.get(d).longValue());
                    // && binds tighter than ||, so this reads as !hasImage || (hasImage && url !=
                    // null): without the filter every loaded POI is kept, with it only those whose
                    // big image URL is non-null.
                    if (!hasImage || hasImage && poi.mBigImageUrl != null) {
                        pois.add(poi);
                    }
                } catch (Exception e) {
                }
            }
            return pois;
        }

        /**
         * Sorts the given list in place and returns that same list object, so every holder of the
         * reference sees the new order; the list must be mutable.
         */
        public List<POI> sortPoisAlphabetically(List<POI> pois) {
            Collections.sort(pois, new Comparator<POI>() {
                @Override
                public int compare(POI first, POI second) {
                    // getName substitutes "name not found" for a null name, so such entries sort
                    // as that text. String.compareTo is case-sensitive: "Zed" sorts before "apple"
                    // because uppercase letters have lower code points.
                    return first.getName().compareTo(second.getName());
                }
            });
            return pois;
        }

        /**
         * Looks up POI ids linked to subTypeId in the MapPinSubType join table, then resolves each
         * id through ModelCore; an id that throws is printed and skipped.
         */
        public List<POI> loadPOIsFromSubtypeId(Database database, long subTypeId) {
            final List<POI> pois = new ArrayList<>();

            final Cursor cursor = database.rawQuery("SELECT " + MAP_PIN_ID + " FROM MapPinSubType WHERE SubTypeId=?", new String[]{String.valueOf(subTypeId)});
            final List<Long> ids = ModelQueries.convertCursorToIds(cursor);

            for (long id : ids) {
                try {
                    pois.add((POI) ModelCore.getCore().requestModel(ModelType.POI, id));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return pois;
        }

        /**
         * Runs SELECT * over MapPinSubType and returns the ids ModelQueries.convertCursorToIds
         * extracts from those rows, with no de-duplication in this method.
         */
        public List<Long> loadAllSubtypeIds(Database database) {
            final List<Long> ids = new ArrayList<>();
            final String query = "SELECT * FROM MapPinSubType";
            final Cursor cursor = database.rawQuery(query);

            ids.addAll(ModelQueries.convertCursorToIds(cursor));

            return ids;
        }

        /**
         * Column names and types here must match what getContentValues writes and loadModel reads.
         * MapIds is TEXT because it stores a JSON array string; ReviewCount is the stored name for
         * the review count.
         */
        @Override
        public String getSqlCreateString() {

            final String columns =
                    MAP_PIN_ID + " INTEGER PRIMARY KEY," +
                            MAP_PIN_TYPE_ID + " INTEGER," +
                            MAP_PIN_NAME + " TEXT," +
                            MAP_PIN_DESCRIPTION + " TEXT," +
                            LAT + " REAL," +
                            LONG + " REAL," +
                            MAP_PIN_COMMON_LOCATION + " TEXT," +
                            IS_REMOVED + " INTEGER," +
                            KEY_POI_FAVORITED + " BOOLEAN," +
                            BIG_IMAGE_URL + " TEXT," +
                            LISTVIEW_IMAGE_URL + " TEXT," +
                            "MasterImageUrl" + " TEXT," +
                            "OriginalImageUrl" + " TEXT," +
                            "SmallImageUrl" + " TEXT," +
                            TWITTER_HANDLE + " TEXT," +
                            MAP_PIN_TYPE_DISPLAY_NAME + " TEXT," +
                            "ReviewCount" + " INTEGER," +
                            AVERAGE_RATING + " DOUBLE," +
                            MAP_PIN_WEBSITE + " TEXT, " +
                            BOOTH_CODE + " TEXT," +
                            FACEBOOK + " TEXT," +
                            INSTAGRAM + " TEXT," +
                            KEY_LIKED_TIME + " TEXT," +
                            KEY_IS_DIRTY + " BOOLEAN," +
                            SORT_ORDER + " INTEGER," +
                            MAP_PIN_CATEGORY_ID + " INTEGER," +
                            KEY_PREFERRED_MAP_ID + " INTEGER," +
                            KEY_MAP_IDS + " TEXT)";

            // The closing parenthesis is already at the end of columns. With IF NOT EXISTS, a
            // device that already has the table keeps its old columns, so a column added here does
            // not appear there through this statement alone.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + columns;
        }

    }

    /**
     * Shared loader instance, used by getTableName and by loadDiscoverPoisCursor to build rows.
     */
    public static final POILoader LOADER = new POILoader();

    public POI() {
        super();
    }

    /**
     * Sets only the id; every other field of this class keeps its Java default (null, 0 or false).
     */
    public POI(long id) {
        mMapPinId = id;
    }

    /**
     * Mirrors of the table columns plus state held only in memory: mIsTried, mIsVendor,
     * mPriceRange, mSubTypesList and mMapPinAddress are not written by getContentValues.
     */
    private long mMapPinId, mMapPinTypeId;
    private String mMapPinName;
    private String mMapPinDescription;
    private double mLat, mLong;
    private String mMapPinCommonLocation;
    private boolean mIsRemoved;
    private String mBigImageUrl, mListViewImageUrl, mMasterImageUrl, mOriginalImageUrl, mSmallImageUrl, mTwitterHandle, mMapPinTypeDisplayName;
    private boolean mIsDirty, mIsTried, mIsVendor, mIsFavorited;
    /**
     * Seconds since the epoch, set by setIsFavorited.
     */
    private long mLikedTime;
    private int mSortOrder;
    private double mAverageRating;
    private int mReviewCount;
    private String mPriceRange;
    private ArrayList<SubTypes> mSubTypesList;
    private String mMapPinWebsite;
    private String mBoothCode, mFacebookUrl, mInstagramUrl;
    private MapPinAddress mMapPinAddress;
    private long mMapPinCategoryId;
    private long mPreferredMapId;
    /**
     * JSON array text such as "[3,7]", stored as-is in the MapIds column.
     */
    private String mMapIds;

    /**
     * Initializes the object from json.
     *
     * @param jsonObjectString The JSON string which represents a POI object.
     */
    public POI(String jsonObjectString) {

        // Parsing stops at the first exception, which is printed; fields read before it keep their
        // values and the rest keep defaults. A JSON object without MapPinId therefore yields a POI
        // with id 0 and nothing else set.
        mIsDirty = false;

        try {

            JSONObject json = new JSONObject(jsonObjectString);
            mMapPinId = json.getLong(MAP_PIN_ID);
            mMapPinTypeId = json.getLong(MAP_PIN_TYPE_ID);
            mMapPinName = json.isNull(MAP_PIN_NAME) ? null : json.getString(MAP_PIN_NAME);
            mMapPinDescription = json.isNull(MAP_PIN_DESCRIPTION) ? null : json.getString(MAP_PIN_DESCRIPTION);

            // isNull is true both for a missing key and for JSON null, so either case takes the
            // fallback: 0 for coordinates and counts, null for text, false for IsRemoved.
            if (!json.isNull(LAT)) {
                mLat = json.getDouble(LAT);
            } else {
                mLat = 0;
            }
            if (!json.isNull(LONG)) {
                mLong = json.getDouble(LONG);
            } else {
                mLong = 0;
            }
            if (!json.isNull(MAP_PIN_COMMON_LOCATION)) {
                mMapPinCommonLocation = json.getString(MAP_PIN_COMMON_LOCATION);
            } else mMapPinCommonLocation = null;

            mBoothCode = json.isNull(BOOTH_CODE) ? null : json.getString(BOOTH_CODE);

            if (!json.isNull(IS_REMOVED)) {
                mIsRemoved = json.getBoolean(IS_REMOVED);
            } else mIsRemoved = false;

            if (!json.isNull(SORT_ORDER)) {
                mSortOrder = json.getInt(SORT_ORDER);
            } else mSortOrder = 0;

            mBigImageUrl = json.isNull(BIG_IMAGE_URL) ? null : json.getString(BIG_IMAGE_URL);
            mListViewImageUrl = json.isNull(LISTVIEW_IMAGE_URL) ? null : json.getString(LISTVIEW_IMAGE_URL);
            if (!json.isNull(TWITTER_HANDLE)) {
                mTwitterHandle = json.getString(TWITTER_HANDLE);
            } else
                mTwitterHandle = null;

          mMapPinWebsite = json.isNull(MAP_PIN_WEBSITE) ? null : json.getString(MAP_PIN_WEBSITE);
          mInstagramUrl = json.isNull(INSTAGRAM) ? null : json.getString(INSTAGRAM);
          mFacebookUrl = json.isNull(FACEBOOK) ? null : json.getString(FACEBOOK);

            mMapPinTypeDisplayName = json.isNull(MAP_PIN_TYPE_DISPLAY_NAME) ? null : json.getString(MAP_PIN_TYPE_DISPLAY_NAME);

            if (!json.isNull(NUMBER_OF_REVIEWS)) {
                mReviewCount = json.getInt(NUMBER_OF_REVIEWS);
            } else mReviewCount = 0;

            if (!json.isNull(AVERAGE_RATING)) {
                mAverageRating = json.getDouble(AVERAGE_RATING);
            } else mAverageRating = 0;

            // The nested address object is parsed into a MapPinAddress and tagged with this POI's
            // id; without it, mMapPinAddress stays null.
            if (!json.isNull(MAP_PIN_ADDRESS)) {
                mMapPinAddress = new MapPinAddress(json.getJSONObject(MAP_PIN_ADDRESS));
                mMapPinAddress.setMapPinId(mMapPinId);
            }

            // Unlike the fields above, these three have no else branch; a missing or null key
            // leaves the field at its Java default.
            if (!json.isNull(MAP_PIN_CATEGORY_ID)) {
                mMapPinCategoryId = json.getLong(MAP_PIN_CATEGORY_ID);
            }

            if (!json.isNull(KEY_PREFERRED_MAP_ID)) {
                mPreferredMapId = json.getLong(KEY_PREFERRED_MAP_ID);
            }

            if (!json.isNull(KEY_MAP_IDS)) {
                // The array is re-serialized with JSONArray.toString, so [3, 7] in the input
                // becomes "[3,7]", the form json_each later reads.
                mMapIds = json.getJSONArray(KEY_MAP_IDS).toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * Returns a String including the main field values.
     *
     */
    public String toString() {
        // Builds "Key: value ; " pairs for the listed fields, e.g. "MapPinId: 12 ; MapPinTypeId: 4
        // ; ..."; null fields print as "null".
        String poiType = MAP_PIN_ID + ": " + mMapPinId + " ; ";
        poiType += MAP_PIN_TYPE_ID  + ": " + mMapPinTypeId + " ; ";
        poiType += MAP_PIN_NAME  + ": " + mMapPinName + " ; ";
        poiType += MAP_PIN_DESCRIPTION + ": " + mMapPinDescription + " ; ";
        poiType += LAT + ": " + mLat + " ; ";
        poiType += LONG + ": " + mLong + " ; ";
        poiType += MAP_PIN_COMMON_LOCATION + ": " + mMapPinCommonLocation + " ; ";
        poiType += IS_REMOVED + ": " + mIsRemoved + " ; ";
        poiType += BIG_IMAGE_URL  + ": " + mBigImageUrl + " ; ";
        poiType += LISTVIEW_IMAGE_URL + ": " + mListViewImageUrl + " ; ";
        poiType += "MasterImageUrl" + ": " + mMasterImageUrl + " ; ";
        poiType += "OriginalImageUrl" + ": " + mOriginalImageUrl + " ; ";
        poiType += "SmallImageUrl" + ": " + mSmallImageUrl + " ; ";
        poiType += TWITTER_HANDLE + ": " + mTwitterHandle + " ; ";
        poiType += MAP_PIN_TYPE_DISPLAY_NAME + ": " + mMapPinTypeDisplayName + " ; ";
        poiType += BOOTH_CODE + ": " + mBoothCode + " ; ";
        poiType += FACEBOOK + ": " + mFacebookUrl + " ; ";
        poiType += INSTAGRAM + ": " + mInstagramUrl + " ; ";
        return poiType;
    }

    @Override
    public String getTableName() {
        return LOADER.getTableName();
    }

    /**
     * Writes each persisted column into the caller's ContentValues and returns that same object;
     * keys are the column names from getSqlCreateString. Price range, sub-types, address, mIsTried
     * and mIsVendor are not included.
     */
    @Override
    public ContentValues getContentValues(ContentValues cv) {
        cv.put(MAP_PIN_ID, mMapPinId);
        cv.put(MAP_PIN_TYPE_ID, mMapPinTypeId);
        cv.put(MAP_PIN_NAME, mMapPinName);
        cv.put(MAP_PIN_DESCRIPTION, mMapPinDescription);
        cv.put(LAT, mLat);
        cv.put(LONG, mLong);
        cv.put(MAP_PIN_COMMON_LOCATION, mMapPinCommonLocation);
        cv.put(IS_REMOVED, mIsRemoved);
        // Booleans are put as Boolean objects; the favorited and dirty queries below compare these
        // columns to 1.
        cv.put(KEY_POI_FAVORITED, mIsFavorited);
        cv.put(BIG_IMAGE_URL, mBigImageUrl);
        cv.put(LISTVIEW_IMAGE_URL, mListViewImageUrl);
        cv.put("MasterImageUrl", mMasterImageUrl);
        cv.put("OriginalImageUrl", mOriginalImageUrl);
        cv.put("SmallImageUrl", mSmallImageUrl);
        cv.put(TWITTER_HANDLE, mTwitterHandle);
        cv.put(MAP_PIN_TYPE_DISPLAY_NAME, mMapPinTypeDisplayName);
        cv.put("ReviewCount", mReviewCount);
        cv.put(AVERAGE_RATING, mAverageRating);
        cv.put(MAP_PIN_WEBSITE, mMapPinWebsite);
        cv.put(BOOTH_CODE, mBoothCode);
        cv.put(FACEBOOK, mFacebookUrl);
        cv.put(INSTAGRAM, mInstagramUrl);
        cv.put(KEY_LIKED_TIME, mLikedTime);
        cv.put(KEY_IS_DIRTY, mIsDirty);
        cv.put(SORT_ORDER, mSortOrder);
        cv.put(MAP_PIN_CATEGORY_ID, mMapPinCategoryId);
        cv.put(KEY_PREFERRED_MAP_ID, mPreferredMapId);
        cv.put(KEY_MAP_IDS, mMapIds);
        return cv;
    }

    @Override
    public long getId() {
        return mMapPinId;
    }

    public long getMapPinTypeId() {
        return mMapPinTypeId;
    }

    public void setMapPinTypeId(long id) {
        mMapPinTypeId = id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.POI;
    }

    /**
     * Never returns null: a missing name becomes the literal "name not found", which getSortName,
     * getDiscoverTitle and sortPoisAlphabetically then see too.
     */
    public String getName() {
        return (mMapPinName != null) ? mMapPinName : "name not found";
    }

    public String getSortName() {
        return getName();
    }

    public boolean isDirty() {
        return mIsDirty;
    }

    public boolean isTried() {
        return mIsTried;
    }

    /**
     * Decides from the type display name, compared case-insensitively to "Vendors", and does not
     * read the mIsVendor flag set by setIsVendor or the parcel.
     */
    public boolean isVendor() {
        return mMapPinTypeDisplayName.equalsIgnoreCase("Vendors");
    }

    public boolean isFavorited() {
        return mIsFavorited;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLocation() {
        return (mMapPinCommonLocation != null) ? mMapPinCommonLocation : "";
    }

    public double getLatitude() {
        return mLat;
    }

    public double getLongitude() {
        return mLong;
    }

    public LatLng getLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }

    @Override
    public String getFacebook() {
        return (mFacebookUrl != null) ? mFacebookUrl : "";
    }

    public boolean hasFacebook() {
        return mFacebookUrl != null && mFacebookUrl.length() > 0;
    }

    @Override
    public String getInstagram() {
        return (mInstagramUrl != null) ? mInstagramUrl : "";
    }

    public boolean hasInstagram() { return mInstagramUrl != null && mInstagramUrl.length() > 0; }

    /**
     * Returns a new POI carrying only name, location, coordinates and id, with mIsVendor set true;
     * image, rating, social and category fields stay at defaults.
     */
    public POI getMapPinModelEquivalent() {
        POI poi = new POI();
        poi.setName(mMapPinName);
        poi.setLocation(mMapPinCommonLocation);
        poi.setLongitude(mLong);
        poi.setLatitude(mLat);
        poi.setId(mMapPinId);
        poi.setIsVendor(true);

        return poi;
    }

    public double getAverageRating() {
        return mAverageRating;
    }

    public void setSortOrder(int mSortOrder) {
        this.mSortOrder = mSortOrder;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public boolean hasTwitter() {
        return mTwitterHandle != null && mTwitterHandle.length() > 0;
    }

    @Override
    public String getTwitter() {
        return (mTwitterHandle != null) ? mTwitterHandle : "";
    }

  @Override
  public String getSpotify() {
    return null;
  }

  @Override
    public String getSoundcloud() {
        return null;
    }

    @Override
    public String getVideo() {
        return null;
    }

    @Override
    public String getWebsite() {
        return mMapPinWebsite;
    }

    @Override
    public String getType() {
        return "poi";
    }

    @Override
    public String getModelName() {
        return KEY_TABLE_NAME;
    }

    public void setDescription(String description) {
        mMapPinDescription = description;
    }

    @Override
    public String getDescription() {
        return mMapPinDescription;
    }

    public String getBio() {
        return "";
    }

    public String getFood() {
        return "";
    }

    @Override
    public String getAbout() {
        return null;
    }

    @Override
    public String getAddress() {
        return null;
    }

    public String getOriginalImageUrl() {
        return (mOriginalImageUrl != null) ? mOriginalImageUrl : "";
    }

    public String getMasterImageUrl() {
        return (mMasterImageUrl != null) ? mMasterImageUrl : "";
    }

    @Override
    public String getListViewImageUrl() {
        return (mListViewImageUrl != null) ? mListViewImageUrl : "";
    }

  public void setListViewImageUrl(String url) {
    mListViewImageUrl = url;
  }

  public String getSmallImageUrl() {
        return (mSmallImageUrl != null) ? mSmallImageUrl : "";
    }

    public String getBigImageUrl() {
        return (mBigImageUrl != null) ? mBigImageUrl : "";
    }

    @Override
    public String getDiscoverTitle() {
        return getName();
    }

    @Override
    public String getDiscoverImageUrl() {
        return getBigImageUrl();
    }

    public static final Creator<POI> CREATOR = new Creator<POI>() {
        @Override
        public POI createFromParcel(Parcel in) {
            return new POI(in);
        }

        @Override
        public POI[] newArray(int size) {
            return new POI[size];
        }
    };

    public String getTypeDisplayName() {
        return mMapPinTypeDisplayName;
    }

    public int getReviewCount() {
        return mReviewCount;
    }

    public String getPriceRange() {
        return mPriceRange;
    }

    public void setPriceRange(String range) {
        mPriceRange = range;
    }

    public ArrayList<SubTypes> getSubTypeList() {
        return mSubTypesList;
    }

    /**
     * Joins sub-type names with ", ": ["Tacos", "Vegan"] gives "Tacos, Vegan", a single name gives
     * it alone, and an empty list gives "". The separator is skipped only after the last index.
     */
    public String getSubTypeListString() {
        String names = "";

        for (int i = 0; i < mSubTypesList.size(); i++) {

            names += mSubTypesList.get(i).getName();

            if (i != mSubTypesList.size() - 1) {

                names += ", ";
            }
        }
        return names;
    }

    public void setSubTypeList(ArrayList<SubTypes> subTypes) {
        mSubTypesList = subTypes;
    }

    public boolean hasWebsite() {
        return mMapPinWebsite != null && mMapPinWebsite.length() > 0;
    }

    public String getBoothCode() {
        return mBoothCode;
    }

    /**
     * Counts MenuItems rows for this vendor that the user put on a menu or marked tried; one or
     * more rows makes the result true. The answer is also cached in mIsTried, which isTried
     * returns until this runs again.
     */
    public boolean isVendorTried() {
        boolean result = false;

        Database database = DatabaseFactory.getAppDatabase();
        String[] projection = new String[]{"VendorId", "IsUserMenu", "IsUserTried"};
        String selection = "VendorId=? AND (IsUserMenu=1 OR isUserTried=1)";
        String[] selectionArgs = new String[]{Long.toString(mMapPinId)};
        Cursor c = database.query("MenuItems", projection, selection, selectionArgs, null, null, null);

        try {
            result = c.getCount() != 0;
            mIsTried = result;
        } finally {
            c.close();
        }

        return result;
    }

    /**
     * Walks indexes 0 through mReviewCount - 1 of reviewsArray and stores each review via
     * loadReviews. An index getJSONObject cannot serve throws JSONException, which is dropped so
     * the loop carries on: with mReviewCount 3 and a two-element array, index 2 is skipped.
     */
    public void persistReviews(double averageRating, JSONArray reviewsArray) {

        for (int i = 0; i < mReviewCount; i++) {
            try {
                JSONObject json = reviewsArray.getJSONObject(i);
                loadReviews(mMapPinId, json);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Clears the dirty flag both in memory and in this POI's table row, so
     * getAllDirtyMapPinItemIds stops returning its id.
     */
    public void clearDirty() {
        mIsDirty = false;
        ContentValues cv = new ContentValues();
        cv.put(KEY_IS_DIRTY, 0);
        DatabaseFactory.getAppDatabase().update(KEY_TABLE_NAME, cv, MAP_PIN_ID + "=" + mMapPinId);
    }

    /**
     * Adding, removing or reordering a field here or in writeToParcel without the other shifts
     * every later read. Sub-types and address are not carried through the parcel.
     */
    public POI(Parcel in) {
        mIsDirty = false;
        // The id is written twice by writeToParcel
        mMapPinId = in.readLong();
        mMapPinId = in.readLong();
        mMapPinTypeId = in.readLong();
        mMapPinName = in.readString();
        mMapPinDescription = in.readString();
        mLat = in.readDouble();
        mLong = in.readDouble();
        mMapPinCommonLocation = in.readString();
        mIsRemoved = in.readInt() == 1;
        mBigImageUrl = in.readString();
        mListViewImageUrl = in.readString();
        mMasterImageUrl = in.readString();
        mOriginalImageUrl = in.readString();
        mSmallImageUrl = in.readString();
        mTwitterHandle = in.readString();
        mFacebookUrl = in.readString();
        mInstagramUrl = in.readString();
        mMapPinTypeDisplayName = in.readString();
        mMapPinWebsite = in.readString();
        // The mIsDirty = false set at the top is overwritten here by the parcelled value.
        mIsDirty = in.readInt() == 1;
        mIsTried = in.readInt() == 1;
        mIsVendor = in.readInt() == 1;
        mIsFavorited = in.readInt() == 1;
        mLikedTime = in.readLong();
        mAverageRating = in.readDouble();
        mReviewCount = in.readInt();
        mPriceRange = in.readString();
        mBoothCode = in.readString();
        mSortOrder = in.readInt();
        mMapPinCategoryId = in.readLong();
        mPreferredMapId = in.readLong();
        mMapIds = in.readString();
    }

    /**
     * Each boolean is sent as an int, 1 for true and 0 for false, and read back by comparing to 1.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(mMapPinId);
        out.writeLong(mMapPinId);
        out.writeLong(mMapPinTypeId);
        out.writeString(mMapPinName);
        out.writeString(mMapPinDescription);
        out.writeDouble(mLat);
        out.writeDouble(mLong);
        out.writeString(mMapPinCommonLocation);
        out.writeInt((mIsRemoved ? 1 : 0));
        out.writeString(mBigImageUrl);
        out.writeString(mListViewImageUrl);
        out.writeString(mMasterImageUrl);
        out.writeString(mOriginalImageUrl);
        out.writeString(mSmallImageUrl);
        out.writeString(mTwitterHandle);
        out.writeString(mFacebookUrl);
        out.writeString(mInstagramUrl);
        out.writeString(mMapPinTypeDisplayName);
        out.writeString(mMapPinWebsite);
        out.writeInt((mIsDirty ? 1 : 0));
        out.writeInt((mIsTried ? 1 : 0));
        out.writeInt((mIsVendor ? 1 : 0));
        out.writeInt((mIsFavorited ? 1 : 0));
        out.writeLong(mLikedTime);
        out.writeDouble(mAverageRating);
        out.writeInt(mReviewCount);
        out.writeString(mPriceRange);
        out.writeString(mBoothCode);
        out.writeInt(mSortOrder);
        out.writeLong(mMapPinCategoryId);
        out.writeLong(mPreferredMapId);
        out.writeString(mMapIds);
    }

    /**
     * Inserts one review row into VendorReviews for vendorId, then folds it into the matching
     * MenuItems totals: it reads that item's ReviewCount and RatingTotal and writes back the count
     * plus one and the total plus this rating.
     */
    private void loadReviews(long vendorId, JSONObject json) {

        final Database database = DatabaseFactory.getAppDatabase();
        final ContentValues cv = new ContentValues();
        long reviewCount = 0;
        long reviewRatingTotal = 0;

        cv.put("VendorId", vendorId);
        // optLong and optString return 0 and "" when a key is missing, so absent fields are stored
        // as those values rather than failing.
        cv.put("MenuItemId", json.optLong("MenuItemId"));
        cv.put("ReviewDateTime", json.optLong("ReviewDateTime"));
        cv.put("Rating", json.optLong("Rating"));
        cv.put("Title", json.optString("Title"));
        cv.put("ReviewText", json.optString("ReviewText"));
        cv.put("IsDirty", false);

        // Search for reviews by vendorId
        String whereClause = "";
        String[] whereArgs = null;
        whereClause += "VendorId" + "=?";
        whereArgs = new String[]{String.valueOf(vendorId)};

        Cursor c = database.rawQuery("SELECT ReviewId FROM VendorReviews WHERE " + whereClause, whereArgs);
        c.close();

        // Insert review
        database.insert("VendorReviews", cv);

        // Update menuItems review count and total
        try {
            // moveToFirst followed by isAfterLast detects an empty result; with no matching menu
            // item both totals stay 0.
            c = database.query("MenuItems", new String[]{"ReviewCount", "RatingTotal"}, "MenuItemId" + "=?",
                    new String[]{json.optString("MenuItemId")}, null, null, null);

            c.moveToFirst();
            if (!c.isAfterLast()) {
                reviewCount = c.getLong(c.getColumnIndex("ReviewCount"));
                reviewRatingTotal = c.getLong(c.getColumnIndex("RatingTotal"));
            }

        } finally {
            c.close();
        }
        // The same ContentValues is reused for the update, so it is cleared of the review fields
        // first.
        cv.clear();
        // Example: a menu item at ReviewCount 4 and RatingTotal 17 receiving a rating of 5 is
        // updated to 5 and 22. With no matching row the totals start at 0 and the update matches
        // nothing.
        cv.put("ReviewCount", reviewCount + 1);
        cv.put("RatingTotal", reviewRatingTotal + json.optLong("Rating"));
        DatabaseFactory.getAppDatabase().update("MenuItems", cv, "MenuItemId" + "=?", new String[]{json.optString("MenuItemId")});

    }

    /**
     * Resets ReviewCount and RatingTotal to 0 on every MenuItems row whose VendorId is poiId.
     */
    private void clearMenuItemRatings(long poiId) {
        ContentValues cv = new ContentValues();
        cv.put("ReviewCount", 0);
        cv.put("RatingTotal", 0);

        DatabaseFactory.getAppDatabase().update("MenuItems", cv, "VendorId" + "=?", new String[]{Long.toString(poiId)});
    }

    public void setName(String name) {
        mMapPinName = name;
    }

    public void setLocation(String location) {
        mMapPinCommonLocation = location;
    }

    public void setLongitude(double longitude) {
        mLong = longitude;
    }

    public void setLatitude(double lat) {
        mLat = lat;
    }

    public void setId(long id) {
        mMapPinId = id;
    }

    // POI could be a vendor or something else.
    public void setIsVendor(boolean isVendor) {
        mIsVendor = isVendor;
    }

    /**
     * Marks this POI dirty and records the favorite state and the time, both in memory and in its
     * table row, so getAllDirtyMapPinItemIds and getAllMapPinItemIdsFavorited reflect it at once.
     * Calling it with an unchanged value still refreshes the timestamp and the dirty flag.
     */
    public void setIsFavorited(boolean isFavorited) {
        mIsDirty = true;
        mIsFavorited = isFavorited;
        // Whole seconds: 12,345 ms gives 12, since integer division drops the remainder.
        mLikedTime = System.currentTimeMillis() / 1000;
        ContentValues cv = new ContentValues();
        cv.put(KEY_POI_ID, mMapPinId);
        cv.put(KEY_POI_FAVORITED, mIsFavorited);
        cv.put(KEY_LIKED_TIME, mLikedTime);
        cv.put(KEY_IS_DIRTY, 1);
        // The row is matched by id; if no row with this id exists, only the in-memory fields
        // change.
        DatabaseFactory.getAppDatabase().update(KEY_TABLE_NAME, cv, KEY_POI_ID + "=" + mMapPinId);
    }

    public long getLikedTime() {
        return mLikedTime;
    }

    public void setMapPinCategoryId(long mapPinCategoryId) {
        mMapPinCategoryId = mapPinCategoryId;
    }

    @Override
    public long getMapPinCategoryId() {
        return mMapPinCategoryId;
    }

    public void setPreferredMapId(long preferredMapId) {
        mPreferredMapId = preferredMapId;
    }

    public long getPreferredMapId() {
        return mPreferredMapId;
    }

    public void setMapIds(String mapIds) {
        mMapIds = mapIds;
    }

    public String getMapIds() {
        return mMapIds;
    }

    /**
     * Field-by-field copy. The sub-type list is shared by reference, so editing its contents
     * affects both objects; mSortOrder, mMapPinAddress and subType are not copied and keep their
     * defaults in the duplicate.
     */
    public POI duplicate() {
        POI duplicate = new POI();
        duplicate.mMapPinId = mMapPinId;
        duplicate.mMapPinTypeId = mMapPinTypeId;
        duplicate.mMapPinName = mMapPinName;
        duplicate.mMapPinDescription = mMapPinDescription;
        duplicate.mLat = mLat;
        duplicate.mLong = mLong;
        duplicate.mMapPinCommonLocation = mMapPinCommonLocation;
        duplicate.mIsRemoved = mIsRemoved;
        duplicate.mBigImageUrl = mBigImageUrl;
        duplicate.mListViewImageUrl = mListViewImageUrl;
        duplicate.mMasterImageUrl = mMasterImageUrl;
        duplicate.mOriginalImageUrl = mOriginalImageUrl;
        duplicate.mSmallImageUrl = mSmallImageUrl;
        duplicate.mTwitterHandle = mTwitterHandle;
        duplicate.mMapPinTypeDisplayName = mMapPinTypeDisplayName;
        duplicate.mIsDirty = mIsDirty;
        duplicate.mIsTried = mIsTried;
        duplicate.mIsVendor = mIsVendor;
        duplicate.mIsFavorited = mIsFavorited;
        duplicate.mAverageRating = mAverageRating;
        duplicate.mReviewCount = mReviewCount;
        duplicate.mPriceRange = mPriceRange;
        duplicate.mSubTypesList = mSubTypesList;
        duplicate.mMapPinWebsite = mMapPinWebsite;
        duplicate.mBoothCode = mBoothCode;
        duplicate.mFacebookUrl = mFacebookUrl;
        duplicate.mInstagramUrl = mInstagramUrl;
        duplicate.mLikedTime = mLikedTime;
        duplicate.mMapPinCategoryId = mMapPinCategoryId;
        duplicate.mPreferredMapId = mPreferredMapId;
        duplicate.mMapIds = mMapIds;

        return duplicate;
    }

    /**
     * Two steps: first collects the MapPinTypeId of each type flagged IsReviewable = 1, logging
     * each at debug level, then asks ModelQueries.getAllPins for the pins of those types.
     */
    public static List<Long> getAllReviewablePOIIds(Database db) {
        List<Long> typeIds = ModelQueries.convertCursorToIds(
                db.rawQuery("SELECT " + KEY_MAP_PIN_TYPE_ID + " FROM MapPinTypes" +
                        " WHERE IsReviewable" + "=" + 1));

        for (int i = 0; i < typeIds.size(); i++) {
            Log.d(TAG, "type_id " + i + ": " + typeIds.get(i));
        }

        return ModelQueries.getAllPins(db, typeIds);
    }

    /**
     * Ids of POIs whose IsFavorited column equals 1; rows stored as false or NULL are left out.
     */
    public static List<Long> getAllMapPinItemIdsFavorited(Database db) {
        return ModelQueries.convertCursorToIds(
                db.rawQuery("SELECT " + KEY_POI_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_POI_FAVORITED + "=" + 1));
    }

    /**
     * Ids of rows still flagged dirty, that is, changed by setIsFavorited and not yet passed
     * through clearDirty.
     */
    public static List<Long> getAllDirtyMapPinItemIds(Database db) {
        return ModelQueries.convertCursorToIds(
                db.rawQuery("SELECT " + KEY_POI_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_IS_DIRTY + "=" + 1));
    }

    public MapPinAddress getMapPinAddress() {
        return mMapPinAddress;
    }

    public void setMapPinAddress(MapPinAddress mapPinAddress) {
        mMapPinAddress = mapPinAddress;
    }

    /**
     * Builds lightweight POIs for one map, each carrying only id, name, description, list image
     * URL and category; other fields stay at defaults and loadModel's price and sub-type lookups
     * are not run.
     */
    public static List<Searchable> getAllPoisForMap(long mapId, Database db, String placeholders) {
        List<Searchable> models = new ArrayList<>();

        // json_each expands the MapIds array into one row per element, so a POI with MapIds
        // "[3,7]" matches mapId 7 once. The placeholders text goes verbatim between IN ( and ),
        // and no bind arguments reach rawQuery, so it must already be a complete comma-separated
        // id list.
        String query = "SELECT " + POI.KEY_POI_ID + ", " + MAP_PIN_NAME + ", " + MAP_PIN_DESCRIPTION + ", " + LISTVIEW_IMAGE_URL +
                       ", " + POI.KEY_MAP_PIN_CATEGORY_ID +
                       " FROM " + POI.KEY_TABLE_NAME + ", json_each(" + POI.KEY_MAP_IDS + ") WHERE " + "json_each.value = " + mapId +
                       " AND " + POI.KEY_POI_ID + " IN (" + placeholders + ")";

        Cursor cursor = db.rawQuery(query);
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String name = cursor.getString(1);
                String description = cursor.getString(2);
                String listViewUrl = cursor.getString(3);
                long category = cursor.getLong(4);

                POI poi = new POI();
                poi.setId(id);
                poi.setName(name);
                poi.setDescription(description);
                poi.setListViewImageUrl(listViewUrl);
                poi.setMapPinCategoryId(category);

                models.add(poi);
            }
        } finally {
            cursor.close();
        }

        return models;
    }

    /**
     * Returns one category id per matching POI with no de-duplication: two POIs in category 5 on
     * the map give 5 twice. The order is whatever SQLite returns.
     */
    public static List<Long> getAllPoiCategoriesForMap(long mapId, Database db) {
        List<Long> categories = new ArrayList<>();

        String query = "SELECT " + POI.KEY_MAP_PIN_CATEGORY_ID + " FROM " + POI.KEY_TABLE_NAME +
                ", json_each(" + POI.KEY_MAP_IDS + ") WHERE " + "json_each.value = " + mapId;

        Cursor cursor = db.rawQuery(query);
        try {
            while (cursor.moveToNext()) {
                categories.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }

        return categories;
    }

    /**
     * Reads category names from the poi_excluded_categories string-array resource and maps each to
     * its id through ModelQueries; a name whose lookup throws is printed and skipped, so the
     * result can hold fewer ids than names.
     */
    public static List<Long> getAllExcludedPOICategoryIds(Context context) {
        String[] names = context.getResources().getStringArray(R.array.poi_excluded_categories);
        List<Long> ids = new ArrayList<Long>();

        for (int i = 0; i < names.length; i++) {
            try {
                ids.add(ModelQueries.getPOICategoryIdFromCategoryName(DatabaseFactory.getAppDatabase(), names[i]).longValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ids;
    }

}
