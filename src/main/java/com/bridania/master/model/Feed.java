/*
 * Maps feeds between JSON, a cursor and the Feeds table, whose key column is AppFeedId. The nested
 * loader parses only the feed name and builds a two-column schema, and a model read back holds
 * only its id.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * A news feed (News, Push, DeepLinkPush, ...), in the Feeds table.
 */
public class Feed extends Model {

    public static final String KEY_TABLE_NAME = "Feeds";
    public static final String KEY_ID = "AppFeedId";
    /**
     * FeedName is the only stored field besides the id, so feeds are told apart only by name or
     * id.
     */
    public static final String KEY_NAME = "FeedName";

    /**
     * Loader created once with the class and shared; its private constructor allows no other
     * instance.
     */
    public static final FeedLoader LOADER = new FeedLoader();

    private long mId;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FEED;
    }

    public static class FeedLoader extends TableModelLoader {

        private FeedLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.FEED);
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
        }

        @Override
        public Feed loadModel(Cursor cursor) {
            Feed feed = new Feed();
            feed.mId = readLong(cursor, KEY_ID);
            return feed;
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_NAME + " TEXT)";
        }
    }
}
