/*
 * Maps rows of the GeoNotifications table to GEOFENCE models through the single LOADER. The loader
 * declares the table, its id column and a parser helper for each data column, while each model it
 * builds keeps only the row id.
 */
package com.bridania.master.proximity.manager.geofence;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * A geofence and the notification shown on entering it, in the GeoNotifications table.
 */
public class GeoNotification extends Model {

    public static final String KEY_TABLE_NAME = "GeoNotifications";
    public static final String KEY_ID = "GeoNotificationId";
    public static final String KEY_LAT = "Lat";
    public static final String KEY_LONG = "Long";
    public static final String KEY_RADIUS = "Radius";
    public static final String KEY_MESSAGE = "Message";

    /**
     * The loader's constructor is private, so this is the only instance.
     */
    public static final GeoNotificationLoader LOADER = new GeoNotificationLoader();

    private long mId;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.GEOFENCE;
    }

    public static class GeoNotificationLoader extends TableModelLoader {

        private GeoNotificationLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.GEOFENCE);
            // Each column is paired with a helper built for that same key; the helper kinds match
            // the REAL and TEXT columns in getSqlCreateString.
            putParserHelper(KEY_LAT, new JsonDoubleParser(KEY_LAT));
            putParserHelper(KEY_LONG, new JsonDoubleParser(KEY_LONG));
            putParserHelper(KEY_RADIUS, new JsonDoubleParser(KEY_RADIUS));
            putParserHelper(KEY_MESSAGE, new JsonStringParser(KEY_MESSAGE));
        }

        @Override
        public GeoNotification loadModel(Cursor cursor) {
            GeoNotification geoNotification = new GeoNotification();
            // Only the id is read back into the model; latitude, longitude, radius and message
            // stay in the table.
            geoNotification.mId = readLong(cursor, KEY_ID);
            return geoNotification;
        }

        @Override
        public String getSqlCreateString() {
            // IF NOT EXISTS lets this run against a database that already has the table without
            // failing; GeoNotificationId is the INTEGER PRIMARY KEY.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_LAT + " REAL," + KEY_LONG + " REAL," + KEY_RADIUS + " REAL," + KEY_MESSAGE + " TEXT)";
        }
    }
}
