package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

import java.util.List;

/**
 * A news item featured on one screen of the app (its Prod), in the FeaturedNews table. There is
 * no model type of its own: it shares NEWS, under which MasterModelLoader keeps the News loader.
 */
public class FeaturedNews extends Model {

    public static final String KEY_TABLE_NAME = "FeaturedNews";
    public static final String KEY_ID = "FeaturedNewsId";
    public static final String KEY_NEWS_ID = "NewsId";
    public static final String KEY_PROD = "Prod";
    public static final String KEY_SORT_ORDER = "SortOrder";

    public static final FeaturedNewsLoader LOADER = new FeaturedNewsLoader();

    private long mId;
    private long mNewsId;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.NEWS;
    }

    public long getNewsId() {
        return mNewsId;
    }

    /**
     * The news featured on the given screen, in their sort order.
     */
    public static List<FeaturedNews> getFeaturedNews(String prod) {
        // A null prod selects nothing: SQL "=" never matches NULL, and Android rejects null
        // selection arguments. Rows with equal SortOrder come back in no set order.
        return LOADER.loadModels(DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM " + KEY_TABLE_NAME
                + " WHERE " + KEY_PROD + "=? ORDER BY " + KEY_SORT_ORDER, new String[]{prod}));
    }

    public static class FeaturedNewsLoader extends TableModelLoader {

        private FeaturedNewsLoader() {
            // NEWS, as in getModelType; keep the two the same.
            super(KEY_TABLE_NAME, KEY_ID, ModelType.NEWS);
            putParserHelper(KEY_NEWS_ID, new JsonLongParser(KEY_NEWS_ID));
            putParserHelper(KEY_PROD, new JsonStringParser(KEY_PROD));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
        }

        @Override
        public FeaturedNews loadModel(Cursor cursor) {
            FeaturedNews featuredNews = new FeaturedNews();
            featuredNews.mId = readLong(cursor, KEY_ID);
            // Unlike Prod and SortOrder, the news id is read back and returned by getNewsId.
            featuredNews.mNewsId = readLong(cursor, KEY_NEWS_ID);
            return featuredNews;
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_NEWS_ID + " INTEGER," + KEY_PROD + " TEXT," + KEY_SORT_ORDER + " INTEGER)";
        }
    }
}
