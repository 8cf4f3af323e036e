package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * A sponsor of the festival with its image and link, in the Sponsors table.
 */
public class Sponsors extends Model {

    public static final String KEY_TABLE_NAME = "Sponsors";
    public static final String KEY_ID = "SponsorId";
    public static final String KEY_NAME = "SponsorName";
    public static final String KEY_IMAGE = "SponsorImage";
    public static final String KEY_IMAGE_2X = "SponsorImage2x";
    public static final String KEY_URL = "SponsorUrl";

    /**
     * The constructor is private, so this is the only loader for the Sponsors table.
     */
    public static final SponsorsLoader LOADER = new SponsorsLoader();

    private long mId;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.SPONSORS;
    }

    public static class SponsorsLoader extends TableModelLoader {

        private SponsorsLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.SPONSORS);
            // Every field is text, including both image columns and the link.
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
            putParserHelper(KEY_IMAGE, new JsonStringParser(KEY_IMAGE));
            putParserHelper(KEY_IMAGE_2X, new JsonStringParser(KEY_IMAGE_2X));
            putParserHelper(KEY_URL, new JsonStringParser(KEY_URL));
        }

        @Override
        public Sponsors loadModel(Cursor cursor) {
            // Only the id is read, so a loaded Sponsors carries no name, image or link.
            Sponsors sponsors = new Sponsors();
            sponsors.mId = readLong(cursor, KEY_ID);
            return sponsors;
        }

        @Override
        public String getSqlCreateString() {
            // IF NOT EXISTS leaves an existing table as it is, so a column added here never
            // reaches an existing database.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_NAME + " TEXT," + KEY_IMAGE + " TEXT," + KEY_IMAGE_2X + " TEXT," + KEY_URL + " TEXT)";
        }
    }
}
