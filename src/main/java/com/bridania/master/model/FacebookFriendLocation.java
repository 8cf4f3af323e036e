/*
 * Maps friend location rows between JSON, a cursor and the FacebookFriendLocation table. The
 * nested loader parses the name, coordinates and update time and builds the schema, while a model
 * read back holds only its id. The key column is FacebookId, so that id doubles as the row id and
 * each id has at most one row.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * Where a Facebook friend who shares their location was last seen, in the FacebookFriendLocation
 * table.
 */
public class FacebookFriendLocation extends Model {

    public static final String KEY_TABLE_NAME = "FacebookFriendLocation";
    /**
     * As INTEGER PRIMARY KEY this id is also the SQLite rowid, so it must fit in a signed 64-bit
     * integer.
     */
    public static final String KEY_ID = "FacebookId";
    public static final String KEY_NAME = "Name";
    public static final String KEY_LAT = "Lat";
    public static final String KEY_LONG = "Long";
    public static final String KEY_LAST_UPDATED = "LastUpdated";

    public static final FacebookFriendLocationLoader LOADER = new FacebookFriendLocationLoader();

    private long mId;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FACEBOOK_FRIEND_LOCATION;
    }

    public static class FacebookFriendLocationLoader extends TableModelLoader {

        private FacebookFriendLocationLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.FACEBOOK_FRIEND_LOCATION);
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
            // Latitude and longitude are parsed as doubles and stored in REAL columns, which
            // SQLite holds as 8-byte floating point.
            putParserHelper(KEY_LAT, new JsonDoubleParser(KEY_LAT));
            putParserHelper(KEY_LONG, new JsonDoubleParser(KEY_LONG));
            putParserHelper(KEY_LAST_UPDATED, new JsonLongParser(KEY_LAST_UPDATED));
        }

        @Override
        public FacebookFriendLocation loadModel(Cursor cursor) {
            FacebookFriendLocation facebookFriendLocation = new FacebookFriendLocation();
            facebookFriendLocation.mId = readLong(cursor, KEY_ID);
            return facebookFriendLocation;
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_NAME + " TEXT," + KEY_LAT + " REAL," + KEY_LONG + " REAL," + KEY_LAST_UPDATED + " INTEGER)";
        }
    }
}
