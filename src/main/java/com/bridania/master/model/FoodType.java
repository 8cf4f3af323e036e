/*
 * Maps food types between JSON, a cursor and the FoodTypes table; the nested loader parses only
 * the name and builds a two-column schema, while a model read back holds only its id. Unlike
 * EventType, it does not implement FilterableType.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * A kind of food vendors sell, in the FoodTypes table.
 */
public class FoodType extends Model {

    public static final String KEY_TABLE_NAME = "FoodTypes";
    public static final String KEY_ID = "FoodTypeId";
    public static final String KEY_NAME = "FoodTypeName";

    /**
     * Single shared loader; its private constructor means no other instance can be made.
     */
    public static final FoodTypeLoader LOADER = new FoodTypeLoader();

    private long mId;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FOOD_TYPE;
    }

    public static class FoodTypeLoader extends TableModelLoader {

        private FoodTypeLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.FOOD_TYPE);
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
        }

        @Override
        public FoodType loadModel(Cursor cursor) {
            FoodType foodType = new FoodType();
            foodType.mId = readLong(cursor, KEY_ID);
            return foodType;
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_NAME + " TEXT)";
        }
    }
}
