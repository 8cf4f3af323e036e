/*
 * Models a news item that can be built from a JSON string, from constructor arguments or from a
 * database row, and is written back through getContentValues. The nested NewsLoader defines the
 * News table schema, the JSON field parsers and the row-to-object mapping. Its column names match
 * the keys used by getContentValues and the JSON constructor, so the three must change together.
 * loadDiscoverFeaturedNews matches featured news entries to stored news rows, one query per entry.
 * The discover methods pass the title and big image URL to generic discover code.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.api.FestModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * getTableName and getModelType let generic model code reach this type's table and loader without
 * knowing the class.
 */
public class News extends Model implements FestModel, DiscoverModel{

    public static final String TAG = "News";

    public static final String KEY_TABLE_NAME = "News";
    public static final String KEY_NEWS_ID = "NewsId";
    public static final String KEY_URL = "Url";
    public static final String KEY_HAS_READ = "HasRead";
    public static final String KEY_BIG_IMAGE_URL = "BigImageUrl";
    public static final String KEY_SMALL_IMAGE_URL = "SmallImageUrl";
    public static final String KEY_IS_FEATURED = "IsFeatured";
    public static final String KEY_DEEP_LINK_URL = "DeepLinkUrl";
    public static final String KEY_DEVICE_TYPE = "DeviceType";
    public static final String KEY_IS_SEGMENTED_PUSH = "IsSegmentedPush";

    /**
     * The only NewsLoader instance, since its constructor is private. getTableName and the
     * discover lookup both go through it.
     */
    public static final NewsLoader LOADER = new NewsLoader();

    private long mId;
    private String mTitle;
    private String mText;
    /**
     * Stored under the AddDate column and JSON key. It is 0 when the JSON value is null or absent.
     */
    private long mDate;
    private long mCreatedDate;
    private long mFeedId;
    private String mSmallImageUrl;
    private String mBigImageUrl;
    private boolean mIsFeatured;
    /**
     * Set only by setRead or from the HasRead column; the JSON constructor leaves it false.
     */
    private boolean mRead;
    private String mUrl;
    private String mDeepLinkUrl;
    private String mDeviceType;
    private boolean mIsSegmentedPush;

    /**
     * @return the table name of News
     */
    @Override
    public String getTableName() {
        return LOADER.getTableName();
    }

    public News() {}

    /**
     * Fields not passed here keep their defaults: null strings and false flags.
     */
    public News(long id, String title, String text, long date, long createdDate, long feedId, String device) {
        mId = id;
        mTitle = title;
        mText = text;
        mDate = date;
        mCreatedDate = createdDate;
        mFeedId = feedId;
        mDeviceType = device;
    }

    /**
     * NewsTitle, NewsText, DeviceType and IsSegmentedPush are read without an isNull check, so a
     * missing key there throws. Any exception is caught and printed, and the object is still
     * created. Fields assigned before the failure keep their values, and the rest stay at their
     * defaults.
     */
    public News(String result) {
        JSONObject json;

        try {
            json = new JSONObject(result);

            mId = json.getLong(KEY_NEWS_ID);

            mTitle = json.getString("NewsTitle");
            mText = json.getString("NewsText");
            // isNull is true both for an absent key and for an explicit JSON null. Either case
            // gives 0 for the numeric fields below and null for the URL fields.
            if(json.isNull("AddDate")){
                mDate = 0;

            }else{
                mDate = json.getLong("AddDate");
            }

            if(json.isNull("CreatedDate")){
                mCreatedDate = 0;
            }else{
                mCreatedDate = json.getLong("CreatedDate");
            }

            if(json.isNull("FeedId")){
                mFeedId = 0;
            }else{
                mFeedId = json.getLong("FeedId");
            }

            if(json.isNull("IsFeatured")){
                mIsFeatured = false;
            }else{
                mIsFeatured = json.getBoolean(KEY_IS_FEATURED);
            }

            if (json.isNull("SmallImageUrl")) {
                mSmallImageUrl = null;
            } else {
                mSmallImageUrl = json.getString("SmallImageUrl");
            }

            if (json.isNull("BigImageUrl")) {
                mBigImageUrl = null;
            } else {
                mBigImageUrl = json.getString("BigImageUrl");
            }

            if (json.isNull(News.KEY_DEEP_LINK_URL)) {
                mDeepLinkUrl = null;
            } else {
                mDeepLinkUrl = json.getString(News.KEY_DEEP_LINK_URL);
            }

            mDeviceType = json.getString(News.KEY_DEVICE_TYPE);

            // With IsSegmentedPush as the last assignment, a failure here leaves every other
            // parsed field already filled in.
            mIsSegmentedPush = json.getBoolean(KEY_IS_SEGMENTED_PUSH);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    public void setId(long id) {
        mId = id;
    }

    public void setIsFeatured(boolean isFeatured){
        mIsFeatured = isFeatured;
    }

    public void setPublishDate(long pubDate) {
        mDate = pubDate;
    }

    public void setBigImageUrl(String url) {
        mBigImageUrl = url;
    }

    public void setTitle (String title) {
        mTitle = title;
    }

    public void setRead(boolean read) {
        mRead = read;
    }

    /**
     * Reflects the HasRead column when the object was loaded from the database.
     */
    public boolean isRead() {
        return mRead;
    }

    public void setIsSegmentedPush(boolean isSegmentedPush) {
        mIsSegmentedPush = isSegmentedPush;
    }

    public boolean isSegmentedPush() {
        return mIsSegmentedPush;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.NEWS;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getBigImageUrl() {
        return mBigImageUrl;
    }

    public void setText(String text){
        mText = text;
    }

    public String getText () {
        return mText;
    }

    public String getDeepLinkUrl() {
        return mDeepLinkUrl;
    }

    /**
     * Sets the same field that getDeepLinkUrl returns and the DeepLinkUrl column stores.
     */
    public void setDeepLinkUri(String deepLinkUri) {
        mDeepLinkUrl = deepLinkUri;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    @Deprecated
    public long getDate() {
        return mDate;
    }

    public void setCreatedDate(long date) {
        mCreatedDate = date;
    }

    public long getCreatedDate() {
        return mCreatedDate;
    }

    /**
     * This is 0 when the source JSON had a null or absent FeedId.
     */
    public long getFeedId() {
        return mFeedId;
    }

    public void setFeedId(long id){
        mFeedId = id;
    }

    public void setDeviceType(String deviceType){
        mDeviceType = deviceType;
    }


    public String getDeviceType(){
        return mDeviceType;
    }

    /**
     * Keys match the NewsLoader columns one for one, including HasRead, which has no JSON parser.
     * The flags go through the Boolean put overload. Returns the same ContentValues that was
     * passed in.
     */
    @Override
    public ContentValues getContentValues(ContentValues values) {
        values.put(KEY_NEWS_ID, mId);
        values.put("NewsTitle", mTitle);
        values.put("NewsText", mText);
        values.put("AddDate", mDate);
        values.put("CreatedDate", mCreatedDate);
        values.put("FeedId", mFeedId);
        values.put(KEY_DEEP_LINK_URL, mDeepLinkUrl);
        values.put(KEY_IS_FEATURED, mIsFeatured);
        values.put(KEY_SMALL_IMAGE_URL, mSmallImageUrl);
        values.put(KEY_BIG_IMAGE_URL, mBigImageUrl);
        values.put(KEY_HAS_READ, mRead);
        values.put(KEY_URL, mUrl);
        values.put(KEY_DEVICE_TYPE, mDeviceType);
        values.put(KEY_IS_SEGMENTED_PUSH, mIsSegmentedPush);

        return values;
    }

    public static class NewsLoader extends ModelLoader {

        private NewsLoader() {
            // Registers one parser per JSON field, keyed by column name. HasRead is the only table
            // column with no parser registered.
            putParserHelper(KEY_NEWS_ID, new JsonLongParser(KEY_NEWS_ID));
            putParserHelper("NewsTitle", new JsonStringParser("NewsTitle"));
            putParserHelper("NewsText", new JsonStringParser("NewsText"));
            putParserHelper("AddDate", new JsonLongParser("AddDate"));
            putParserHelper("CreatedDate", new JsonLongParser("CreatedDate"));
            putParserHelper("FeedId", new JsonLongParser("FeedId"));
            putParserHelper(KEY_DEEP_LINK_URL, new JsonStringParser(KEY_DEEP_LINK_URL));
            putParserHelper(KEY_IS_FEATURED, new JsonBooleanParser(KEY_IS_FEATURED));
            putParserHelper(KEY_SMALL_IMAGE_URL, new JsonStringParser(KEY_SMALL_IMAGE_URL));
            putParserHelper(KEY_BIG_IMAGE_URL, new JsonStringParser(KEY_BIG_IMAGE_URL));
            putParserHelper(KEY_URL, new JsonStringParser(KEY_URL));
            putParserHelper(KEY_DEVICE_TYPE, new JsonStringParser(KEY_DEVICE_TYPE));
            putParserHelper(KEY_IS_SEGMENTED_PUSH, new JsonBooleanParser(KEY_IS_SEGMENTED_PUSH));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.NEWS;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        /**
         * SQLite gives a column declared BOOLEAN numeric affinity, and a true Boolean from
         * ContentValues is stored as 1. That is why the discover query can test IsFeatured=1.
         */
        @Override
        public String getSqlCreateString() {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append(KEY_TABLE_NAME);
            sb.append("(");
            sb.append(KEY_NEWS_ID).append(" INTEGER PRIMARY KEY,");
            sb.append("NewsTitle").append(" TEXT,");
            sb.append("NewsText").append(" TEXT,");
            sb.append("AddDate").append(" INTEGER,");
            sb.append("CreatedDate").append(" INTEGER,");
            sb.append("FeedId").append(" INTEGER,");
            sb.append(KEY_DEEP_LINK_URL).append(" TEXT,");
            sb.append(KEY_IS_FEATURED).append(" BOOLEAN,");
            sb.append(KEY_SMALL_IMAGE_URL).append(" TEXT,");
            sb.append(KEY_BIG_IMAGE_URL).append(" TEXT,");
            sb.append(KEY_URL).append(" TEXT,");
            sb.append(KEY_HAS_READ).append(" BOOLEAN,");
            sb.append(KEY_DEVICE_TYPE).append(" TEXT,");
            sb.append(KEY_IS_SEGMENTED_PUSH).append(" BOOLEAN");
            sb.append(")");

            return sb.toString();
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        /**
         * Fills every stored column from the cursor's current row. The caller positions the cursor
         * and closes it.
         */
        @Override
        public Model loadModel(Cursor cursor) {

            News news = new News();
            news.mId = readLong(cursor, KEY_NEWS_ID);
            news.mTitle = readString(cursor, "NewsTitle");
            news.mText = readString(cursor, "NewsText");
            news.mDate = readLong(cursor, "AddDate");
            news.mCreatedDate = readLong(cursor, "CreatedDate");
            news.mFeedId = readLong(cursor, "FeedId");
            news.mDeepLinkUrl = readString(cursor, KEY_DEEP_LINK_URL);
            news.mIsFeatured = readBoolean(cursor, KEY_IS_FEATURED);
            news.mSmallImageUrl = readString(cursor, KEY_SMALL_IMAGE_URL);
            news.mBigImageUrl = readString(cursor, KEY_BIG_IMAGE_URL);
            news.mRead = readBoolean(cursor, KEY_HAS_READ);
            news.mUrl = readString(cursor, KEY_URL);
            news.mDeviceType = readString(cursor, KEY_DEVICE_TYPE);
            news.mIsSegmentedPush = readBoolean(cursor, KEY_IS_SEGMENTED_PUSH);


            return news;
        }

        @Override
        public String getIdColumnName() {
            return KEY_NEWS_ID;
        }

        /**
         * Walks the featured entries from FeaturedNews.getFeaturedNews(prod) in their returned
         * order. For each one, it loads the News row with that id that has a big image and
         * IsFeatured equal to 1. An entry whose row is missing, lacks a big image or isn't
         * featured adds nothing, so the result can be shorter than the featured list. An empty
         * featured list gives an empty result.
         */
        public List<News> loadDiscoverFeaturedNews(String prod){
            List<News> discoverNews = new ArrayList<News>();
            List<FeaturedNews> featuredNews = FeaturedNews.getFeaturedNews(prod);

            for(FeaturedNews f : featuredNews){
                Database db = DatabaseFactory.getAppDatabase();
                // The id is concatenated into the SQL. "BigImageUrl NOT null" is SQLite's postfix
                // not-null test, so rows without a big image are skipped.
                Cursor cursor = db.rawQuery("SELECT * FROM " + News.LOADER.getTableName() + " WHERE " + News.KEY_NEWS_ID
                        + "=" + f.getNewsId()
                        + " AND " + KEY_BIG_IMAGE_URL + " NOT null AND " + KEY_IS_FEATURED + "=1");
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                discoverNews.add((News) News.LOADER.loadModel(cursor));
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }

            return discoverNews;
        }
    }

    /*
     * Discover Methods
     */
    @Override
    public String getDiscoverTitle() {
        return getTitle();
    }

    @Override
    public String getDiscoverImageUrl() {
        return getBigImageUrl();
    }

    /**
     * Fixed lowercase name identifying this model kind to discover code.
     */
    @Override
    public String getModelName(){ return "news";}

}
