/*
 * Maps questions between JSON, a cursor and the Faq table. The nested loader parses the category
 * id, question and answer, builds the schema, and fills a model with id, question and answer. The
 * category id stays in the table, and its column name matches the key column of FaqCategory.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * A question and its answer, in the Faq table.
 */
public class Faq extends Model {

    public static final String KEY_TABLE_NAME = "Faq";
    public static final String KEY_ID = "FaqId";
    public static final String KEY_CATEGORY_ID = "FaqCategoryId";
    public static final String KEY_QUESTION = "Question";
    public static final String KEY_ANSWER = "Answer";

    /**
     * Shared loader created when the class loads; its private constructor prevents other
     * instances.
     */
    public static final FaqLoader LOADER = new FaqLoader();

    private long mId;
    private String mQuestion;
    private String mAnswer;

    @Override
    public long getId() {
        return mId;
    }

    public String getQuestion() {
        return mQuestion;
    }

    public String getAnswer() {
        return mAnswer;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FAQ;
    }

    public static class FaqLoader extends TableModelLoader {

        private FaqLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.FAQ);
            putParserHelper(KEY_CATEGORY_ID, new JsonLongParser(KEY_CATEGORY_ID));
            putParserHelper(KEY_QUESTION, new JsonStringParser(KEY_QUESTION));
            putParserHelper(KEY_ANSWER, new JsonStringParser(KEY_ANSWER));
        }

        @Override
        public Faq loadModel(Cursor cursor) {
            Faq faq = new Faq();
            faq.mId = readLong(cursor, KEY_ID);
            faq.mQuestion = readString(cursor, KEY_QUESTION);
            faq.mAnswer = readString(cursor, KEY_ANSWER);
            return faq;
        }

        @Override
        public String getSqlCreateString() {
            // The category id has no foreign key constraint, so a question may point at a category
            // row that does not exist.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_CATEGORY_ID + " INTEGER," + KEY_QUESTION + " TEXT," + KEY_ANSWER + " TEXT)";
        }
    }
}
