/*
 * Caches daily forecasts keyed by Epoch. The loader makes Epoch the table's id column, and
 * ModelCore.persistData updates rows by the id column, so a newer forecast for the same day
 * replaces the old row. loadModel copies every column except Popmm into the model. The getters
 * return the stored values, two of them boxed.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * The forecast of one day (Epoch, its UTC seconds, is the id), in the Weathers table;
 * temperatures in Fahrenheit, Pop the chance of rain as shown.
 */
public class Weathers extends Model {

    public static final String KEY_TABLE_NAME = "Weathers";
    public static final String KEY_EPOCH = "Epoch";
    public static final String KEY_CITY = "City";
    public static final String KEY_CONDITIONS = "Conditions";
    public static final String KEY_ICON = "Icon";
    public static final String KEY_POP = "Pop";
    public static final String KEY_POP_MM = "Popmm";
    public static final String KEY_CURRENT_TEMP = "CurrentTemp";
    public static final String KEY_HIGH_FAHRENHEIT = "HighFahrenheit";
    public static final String KEY_LOW_FAHRENHEIT = "LowFahrenheit";

    public static final WeathersLoader LOADER = new WeathersLoader();

    /**
     * Holds the Epoch value; there is no separate id column.
     */
    private long mId;
    private String mCity;
    private String mConditions;
    private String mIcon;
    /**
     * Kept as text, matching the TEXT Pop column; no number is parsed from it.
     */
    private String mPop;
    private double mCurrentTemp;
    private double mHighFahrenheit;
    private double mLowFahrenheit;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.WEATHERS;
    }

    /**
     * Boxes mId into a Long, which is never null because it comes from a primitive.
     */
    public Long getEpoch() {
        return mId;
    }

    public String getCity() {
        return mCity;
    }

    public String getConditions() {
        return mConditions;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getPop() {
        return mPop;
    }

    /**
     * Boxed like getEpoch and likewise never null, since the field is a primitive double.
     */
    public Double getCurrentTemp() {
        return mCurrentTemp;
    }

    public double getHighFahrenheit() {
        return mHighFahrenheit;
    }

    public double getLowFahrenheit() {
        return mLowFahrenheit;
    }

    public static class WeathersLoader extends TableModelLoader {

        private WeathersLoader() {
            // Epoch takes the id column's place, so a model id for this type is a day's UTC
            // seconds.
            super(KEY_TABLE_NAME, KEY_EPOCH, ModelType.WEATHERS);
            putParserHelper(KEY_CITY, new JsonStringParser(KEY_CITY));
            putParserHelper(KEY_CONDITIONS, new JsonStringParser(KEY_CONDITIONS));
            putParserHelper(KEY_ICON, new JsonStringParser(KEY_ICON));
            putParserHelper(KEY_POP, new JsonStringParser(KEY_POP));
            // Popmm is parsed and stored, but loadModel never reads it.
            putParserHelper(KEY_POP_MM, new JsonStringParser(KEY_POP_MM));
            putParserHelper(KEY_CURRENT_TEMP, new JsonDoubleParser(KEY_CURRENT_TEMP));
            putParserHelper(KEY_HIGH_FAHRENHEIT, new JsonDoubleParser(KEY_HIGH_FAHRENHEIT));
            putParserHelper(KEY_LOW_FAHRENHEIT, new JsonDoubleParser(KEY_LOW_FAHRENHEIT));
        }

        @Override
        public Weathers loadModel(Cursor cursor) {
            Weathers weathers = new Weathers();
            weathers.mId = readLong(cursor, KEY_EPOCH);
            weathers.mCity = readString(cursor, KEY_CITY);
            weathers.mConditions = readString(cursor, KEY_CONDITIONS);
            weathers.mIcon = readString(cursor, KEY_ICON);
            weathers.mPop = readString(cursor, KEY_POP);
            weathers.mCurrentTemp = readDouble(cursor, KEY_CURRENT_TEMP);
            weathers.mHighFahrenheit = readDouble(cursor, KEY_HIGH_FAHRENHEIT);
            weathers.mLowFahrenheit = readDouble(cursor, KEY_LOW_FAHRENHEIT);
            return weathers;
        }

        @Override
        public String getSqlCreateString() {
            // Epoch is the INTEGER PRIMARY KEY, so each epoch value can hold only one row, and the
            // other columns take the types their parsers produce.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_EPOCH + " INTEGER PRIMARY KEY,"
                    + KEY_CITY + " TEXT," + KEY_CONDITIONS + " TEXT," + KEY_ICON + " TEXT," + KEY_POP + " TEXT,"
                    + KEY_POP_MM + " TEXT," + KEY_CURRENT_TEMP + " REAL," + KEY_HIGH_FAHRENHEIT + " REAL,"
                    + KEY_LOW_FAHRENHEIT + " REAL)";
        }
    }
}
