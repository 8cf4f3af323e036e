/*
 * Maps featured artist rows between JSON, a cursor and the FeaturedArtists table; the nested
 * loader parses start and end as longs, builds the schema, and reads back only the id. Because the
 * key column is the artist's own id, the table can hold an artist at most once, with a single
 * start and end window.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * An artist the app features from Start to End (festival time seconds), in the FeaturedArtists
 * table; FeaturedArtistId is the artist's id.
 */
public class FeaturedArtist extends Model {

    public static final String KEY_TABLE_NAME = "FeaturedArtists";
    public static final String KEY_ID = "FeaturedArtistId";
    public static final String KEY_START = "Start";
    public static final String KEY_END = "End";

    public static final FeaturedArtistLoader LOADER = new FeaturedArtistLoader();

    private long mId;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FEATURED_ARTIST;
    }

    public static class FeaturedArtistLoader extends TableModelLoader {

        private FeaturedArtistLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.FEATURED_ARTIST);
            putParserHelper(KEY_START, new JsonLongParser(KEY_START));
            putParserHelper(KEY_END, new JsonLongParser(KEY_END));
        }

        @Override
        public FeaturedArtist loadModel(Cursor cursor) {
            FeaturedArtist featuredArtist = new FeaturedArtist();
            featuredArtist.mId = readLong(cursor, KEY_ID);
            return featuredArtist;
        }

        @Override
        public String getSqlCreateString() {
            // Start and End are plain INTEGER columns, with no check that End comes after Start.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_START + " INTEGER," + KEY_END + " INTEGER)";
        }
    }
}
