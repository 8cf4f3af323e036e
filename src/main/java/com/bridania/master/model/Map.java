/*
 * Maps each map row between JSON, a SQLite cursor and the Maps table, and exposes the row through
 * read-only getters. The nested loader pairs each column with a parser of matching type (long,
 * string, boolean or double) and builds the schema in the same column order. In loadModel it
 * copies every column except ParentMapId and SortOrder into the model. Nothing in this class
 * queries the table, follows parent links or sorts; any cursor over Maps can be handed to LOADER
 * for that.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * A map of the festival grounds, in the Maps table: its bounds and zoom, its overlays (style,
 * KML, tiles), its features; a map with ParentMapId 0 is a top map whose levels name it as
 * parent.
 */
public class Map extends Model {

    public static final String KEY_TABLE_NAME = "Maps";
    public static final String KEY_ID = "MapId";
    /**
     * ParentMapId and SortOrder are parsed and stored in the table but not copied into the model,
     * so code that needs them must use them in SQL, for example in a WHERE or ORDER BY clause.
     */
    public static final String KEY_PARENT_MAP_ID = "ParentMapId";
    public static final String KEY_SORT_ORDER = "SortOrder";
    public static final String KEY_DISPLAY_NAME = "DisplayName";
    /**
     * The map type is kept as free text, and no set of allowed values is checked here.
     */
    public static final String KEY_MAP_TYPE = "MapType";
    /**
     * These five flags are parsed as booleans and stored in BOOLEAN columns, which SQLite gives
     * numeric affinity; loadModel turns them back into booleans with readBoolean.
     */
    public static final String KEY_IS_RESTRICTED = "IsRestricted";
    public static final String KEY_IS_SEARCH_ENABLED = "IsSearchEnabled";
    public static final String KEY_IS_USER_LOCATION_ENABLED = "IsUserLocationEnabled";
    public static final String KEY_IS_DIRECTIONS_ENABLED = "IsDirectionsEnabled";
    public static final String KEY_IS_LOCATION_SHARING_ENABLED = "IsLocationSharingEnabled";
    /**
     * The bounds are two corners, south-west and north-east, each given as a latitude and a
     * longitude. For example, SW (51.50, -0.13) and NE (51.52, -0.10) give a box spanning 0.02 of
     * latitude and 0.03 of longitude.
     */
    public static final String KEY_SW_LAT = "SWLat";
    public static final String KEY_SW_LON = "SWLon";
    public static final String KEY_NE_LAT = "NELat";
    public static final String KEY_NE_LON = "NELon";
    /**
     * Zoom values are doubles, so fractional levels such as 15.5 are kept. Nothing here checks
     * that MinZoom is at most InitialZoom and InitialZoom is at most MaxZoom.
     */
    public static final String KEY_INITIAL_ZOOM = "InitialZoom";
    public static final String KEY_MIN_ZOOM = "MinZoom";
    public static final String KEY_MAX_ZOOM = "MaxZoom";
    /**
     * The style, KML and asset locations are plain strings; nothing here fetches them or checks
     * their format.
     */
    public static final String KEY_STYLE_URL = "StyleUrl";
    public static final String KEY_KML_URL = "KmlUrl";
    public static final String KEY_ASSET_URL = "AssetUrl";
    public static final String KEY_SAVED_PIN_CATEGORY_ID = "SavedPinCategoryId";
    public static final String KEY_NAVIGATION_APP = "NavigationApp";
    /**
     * Parsed as a long but held on the model as an int, read with readInt in loadModel.
     */
    public static final String KEY_MIN_GROUP_SIZE = "MinGroupSize";

    /**
     * Created once with the class; the private MapLoader constructor makes this the only
     * MapLoader.
     */
    public static final MapLoader LOADER = new MapLoader();

    private long mId;
    private String mDisplayName;
    private String mMapType;
    private boolean mIsRestricted;
    private boolean mIsSearchEnabled;
    private boolean mIsUserLocationEnabled;
    private boolean mIsDirectionsEnabled;
    private boolean mIsLocationSharingEnabled;
    private double mSWLat;
    private double mSWLon;
    private double mNELat;
    private double mNELon;
    private double mInitialZoom;
    private double mMinZoom;
    private double mMaxZoom;
    private String mStyleUrl;
    private String mKmlUrl;
    private String mAssetUrl;
    private long mSavedPinCategoryId;
    private String mNavigationApp;
    private int mMinGroupSize;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MAP;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getMapType() {
        return mMapType;
    }

    public boolean isRestricted() {
        return mIsRestricted;
    }

    public boolean isSearchEnabled() {
        return mIsSearchEnabled;
    }

    public boolean isUserLocationEnabled() {
        return mIsUserLocationEnabled;
    }

    public boolean isDirectionsEnabled() {
        return mIsDirectionsEnabled;
    }

    public boolean isLocationSharingEnabled() {
        return mIsLocationSharingEnabled;
    }

    public double getSWLat() {
        return mSWLat;
    }

    public double getSWLon() {
        return mSWLon;
    }

    public double getNELat() {
        return mNELat;
    }

    public double getNELon() {
        return mNELon;
    }

    public double getInitialZoom() {
        return mInitialZoom;
    }

    public double getMinZoom() {
        return mMinZoom;
    }

    public double getMaxZoom() {
        return mMaxZoom;
    }

    public String getStyleUrl() {
        return mStyleUrl;
    }

    public String getKmlUrl() {
        return mKmlUrl;
    }

    public String getAssetUrl() {
        return mAssetUrl;
    }

    public long getSavedPinCategoryId() {
        return mSavedPinCategoryId;
    }

    public String getNavigationApp() {
        return mNavigationApp;
    }

    public int getMinGroupSize() {
        return mMinGroupSize;
    }

    /**
     * The constructor's parser list and getSqlCreateString must name the same columns. A new
     * column needs a KEY_ constant, a parser entry and a schema entry. If the model should carry
     * it, it also needs a field, a getter and a read in loadModel.
     */
    public static class MapLoader extends TableModelLoader {

        private MapLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.MAP);
            putParserHelper(KEY_PARENT_MAP_ID, new JsonLongParser(KEY_PARENT_MAP_ID));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
            putParserHelper(KEY_DISPLAY_NAME, new JsonStringParser(KEY_DISPLAY_NAME));
            putParserHelper(KEY_MAP_TYPE, new JsonStringParser(KEY_MAP_TYPE));
            putParserHelper(KEY_IS_RESTRICTED, new JsonBooleanParser(KEY_IS_RESTRICTED));
            putParserHelper(KEY_IS_SEARCH_ENABLED, new JsonBooleanParser(KEY_IS_SEARCH_ENABLED));
            putParserHelper(KEY_IS_USER_LOCATION_ENABLED, new JsonBooleanParser(KEY_IS_USER_LOCATION_ENABLED));
            putParserHelper(KEY_IS_DIRECTIONS_ENABLED, new JsonBooleanParser(KEY_IS_DIRECTIONS_ENABLED));
            putParserHelper(KEY_IS_LOCATION_SHARING_ENABLED, new JsonBooleanParser(KEY_IS_LOCATION_SHARING_ENABLED));
            putParserHelper(KEY_SW_LAT, new JsonDoubleParser(KEY_SW_LAT));
            putParserHelper(KEY_SW_LON, new JsonDoubleParser(KEY_SW_LON));
            putParserHelper(KEY_NE_LAT, new JsonDoubleParser(KEY_NE_LAT));
            putParserHelper(KEY_NE_LON, new JsonDoubleParser(KEY_NE_LON));
            putParserHelper(KEY_INITIAL_ZOOM, new JsonDoubleParser(KEY_INITIAL_ZOOM));
            putParserHelper(KEY_MIN_ZOOM, new JsonDoubleParser(KEY_MIN_ZOOM));
            putParserHelper(KEY_MAX_ZOOM, new JsonDoubleParser(KEY_MAX_ZOOM));
            putParserHelper(KEY_STYLE_URL, new JsonStringParser(KEY_STYLE_URL));
            putParserHelper(KEY_KML_URL, new JsonStringParser(KEY_KML_URL));
            putParserHelper(KEY_ASSET_URL, new JsonStringParser(KEY_ASSET_URL));
            putParserHelper(KEY_SAVED_PIN_CATEGORY_ID, new JsonLongParser(KEY_SAVED_PIN_CATEGORY_ID));
            putParserHelper(KEY_NAVIGATION_APP, new JsonStringParser(KEY_NAVIGATION_APP));
            putParserHelper(KEY_MIN_GROUP_SIZE, new JsonLongParser(KEY_MIN_GROUP_SIZE));
        }

        /**
         * Reads the cursor's current row into a new Map, passing each column's KEY_ name to the
         * read helpers, so a query must select these columns under these names.
         */
        @Override
        public Map loadModel(Cursor cursor) {
            Map mapModel = new Map();
            mapModel.mId = readLong(cursor, KEY_ID);
            mapModel.mDisplayName = readString(cursor, KEY_DISPLAY_NAME);
            mapModel.mMapType = readString(cursor, KEY_MAP_TYPE);
            mapModel.mIsRestricted = readBoolean(cursor, KEY_IS_RESTRICTED);
            mapModel.mIsSearchEnabled = readBoolean(cursor, KEY_IS_SEARCH_ENABLED);
            mapModel.mIsUserLocationEnabled = readBoolean(cursor, KEY_IS_USER_LOCATION_ENABLED);
            mapModel.mIsDirectionsEnabled = readBoolean(cursor, KEY_IS_DIRECTIONS_ENABLED);
            mapModel.mIsLocationSharingEnabled = readBoolean(cursor, KEY_IS_LOCATION_SHARING_ENABLED);
            mapModel.mSWLat = readDouble(cursor, KEY_SW_LAT);
            mapModel.mSWLon = readDouble(cursor, KEY_SW_LON);
            mapModel.mNELat = readDouble(cursor, KEY_NE_LAT);
            mapModel.mNELon = readDouble(cursor, KEY_NE_LON);
            mapModel.mInitialZoom = readDouble(cursor, KEY_INITIAL_ZOOM);
            mapModel.mMinZoom = readDouble(cursor, KEY_MIN_ZOOM);
            mapModel.mMaxZoom = readDouble(cursor, KEY_MAX_ZOOM);
            mapModel.mStyleUrl = readString(cursor, KEY_STYLE_URL);
            mapModel.mKmlUrl = readString(cursor, KEY_KML_URL);
            mapModel.mAssetUrl = readString(cursor, KEY_ASSET_URL);
            mapModel.mSavedPinCategoryId = readLong(cursor, KEY_SAVED_PIN_CATEGORY_ID);
            mapModel.mNavigationApp = readString(cursor, KEY_NAVIGATION_APP);
            mapModel.mMinGroupSize = readInt(cursor, KEY_MIN_GROUP_SIZE);
            return mapModel;
        }

        @Override
        public String getSqlCreateString() {
            // IF NOT EXISTS applies this schema only when the table is missing. A table created
            // earlier keeps its old columns, so this statement alone does not add a new column to
            // an existing database.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_PARENT_MAP_ID + " INTEGER," + KEY_SORT_ORDER + " INTEGER," + KEY_DISPLAY_NAME + " TEXT,"
                    + KEY_MAP_TYPE + " TEXT," + KEY_IS_RESTRICTED + " BOOLEAN," + KEY_IS_SEARCH_ENABLED + " BOOLEAN,"
                    + KEY_IS_USER_LOCATION_ENABLED + " BOOLEAN," + KEY_IS_DIRECTIONS_ENABLED + " BOOLEAN,"
                    + KEY_IS_LOCATION_SHARING_ENABLED + " BOOLEAN," + KEY_SW_LAT + " REAL," + KEY_SW_LON + " REAL,"
                    + KEY_NE_LAT + " REAL," + KEY_NE_LON + " REAL," + KEY_INITIAL_ZOOM + " REAL,"
                    + KEY_MIN_ZOOM + " REAL," + KEY_MAX_ZOOM + " REAL," + KEY_STYLE_URL + " TEXT,"
                    + KEY_KML_URL + " TEXT," + KEY_ASSET_URL + " TEXT," + KEY_SAVED_PIN_CATEGORY_ID + " INTEGER,"
                    + KEY_NAVIGATION_APP + " TEXT," + KEY_MIN_GROUP_SIZE + " INTEGER)";
        }
    }
}
