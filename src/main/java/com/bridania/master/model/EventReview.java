/*
 * Maps review rows between JSON, a cursor and the EventReviews table, and exposes the rating,
 * title and text through ReviewModel. The nested loader registers a parser for each JSON field,
 * builds the schema, and fills a model from a cursor with id, rating, title and text. The event id
 * and review time are kept in the table but not in the object.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * A review of an event, in the EventReviews table.
 */
public class EventReview extends Model implements ReviewModel {

    public static final String KEY_TABLE_NAME = "EventReviews";
    public static final String KEY_ID = "ReviewId";
    public static final String KEY_EVENT_ID = "EventId";
    public static final String KEY_RATING = "Rating";
    public static final String KEY_TITLE = "Title";
    public static final String KEY_REVIEW_TEXT = "ReviewText";
    public static final String KEY_REVIEW_DATE_TIME = "ReviewDateTime";
    public static final String KEY_IS_DIRTY = "IsDirty";

    /**
     * Created once when the class loads and shared by all callers; the private constructor allows
     * no other instance.
     */
    public static final EventReviewLoader LOADER = new EventReviewLoader();

    private long mId;
    private int mRating;
    private String mTitle;
    private String mReviewText;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_REVIEW;
    }

    public int getRating() {
        return mRating;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getReviewText() {
        return mReviewText;
    }

    public static class EventReviewLoader extends TableModelLoader {

        private EventReviewLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.EVENT_REVIEW);
            putParserHelper(KEY_EVENT_ID, new JsonLongParser(KEY_EVENT_ID));
            // Rating is parsed as a long here but stored on the model as an int, read through
            // readInt in loadModel.
            putParserHelper(KEY_RATING, new JsonLongParser(KEY_RATING));
            putParserHelper(KEY_TITLE, new JsonStringParser(KEY_TITLE));
            putParserHelper(KEY_REVIEW_TEXT, new JsonStringParser(KEY_REVIEW_TEXT));
            putParserHelper(KEY_REVIEW_DATE_TIME, new JsonLongParser(KEY_REVIEW_DATE_TIME));
        }

        @Override
        public EventReview loadModel(Cursor cursor) {
            EventReview eventReview = new EventReview();
            eventReview.mId = readLong(cursor, KEY_ID);
            eventReview.mRating = readInt(cursor, KEY_RATING);
            eventReview.mTitle = readString(cursor, KEY_TITLE);
            eventReview.mReviewText = readString(cursor, KEY_REVIEW_TEXT);
            return eventReview;
        }

        @Override
        public String getSqlCreateString() {
            // SQLite has no separate boolean type, so the IsDirty column declared BOOLEAN gets
            // numeric affinity. No parser entry for it is registered in the constructor above.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_EVENT_ID + " INTEGER," + KEY_RATING + " INTEGER," + KEY_TITLE + " TEXT,"
                    + KEY_REVIEW_TEXT + " TEXT," + KEY_REVIEW_DATE_TIME + " INTEGER," + KEY_IS_DIRTY + " BOOLEAN)";
        }
    }
}
