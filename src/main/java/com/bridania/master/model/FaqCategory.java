/*
 * Maps FAQ categories between JSON, a cursor and the FaqCategory table. The nested loader parses
 * only the name, builds a two-column schema, and fills a model with id and name. Its key column,
 * FaqCategoryId, has the same name as the category column of the Faq table.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * A group of questions, in the FaqCategory table.
 */
public class FaqCategory extends Model {

    public static final String KEY_TABLE_NAME = "FaqCategory";
    public static final String KEY_ID = "FaqCategoryId";
    public static final String KEY_NAME = "CategoryName";

    public static final FaqCategoryLoader LOADER = new FaqCategoryLoader();

    private long mId;
    private String mName;

    @Override
    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FAQ_CATEGORY;
    }

    public static class FaqCategoryLoader extends TableModelLoader {

        private FaqCategoryLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.FAQ_CATEGORY);
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
        }

        @Override
        public FaqCategory loadModel(Cursor cursor) {
            FaqCategory faqCategory = new FaqCategory();
            faqCategory.mId = readLong(cursor, KEY_ID);
            faqCategory.mName = readString(cursor, KEY_NAME);
            return faqCategory;
        }

        @Override
        public String getSqlCreateString() {
            // Unlike most tables here, this one has a singular name, FaqCategory, so SQL elsewhere
            // should use KEY_TABLE_NAME rather than a guessed plural.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_NAME + " TEXT)";
        }
    }
}
