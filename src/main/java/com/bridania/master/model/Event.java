/*
 * Maps the Events table to an Event object. The loader registers a JSON parser for each server
 * field and supplies the table's column list, loadModel reads one cursor row into the fields, and
 * getParticipants joins Artists with EventArtists to list the artists of a set. Many parsed
 * columns are stored but not read into an Event here: the absolute end time, the featured and paid
 * flags, ticket status and count, waitlist, the scheduled count and the category ids. getName
 * returns the title as well.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.api.FestModel;
import com.bridania.master.database.Database;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

import java.util.List;

/**
 * A set on a stage, in the Events table. Times are festival time in seconds (see TimeUtils), the
 * absolute ones UTC. Scheduled is the count the server holds; IsScheduled and IsDirty are the
 * user's own state (see userdb.ScheduledEvent).
 */
public class Event extends Model implements FestModel {

    public static final String KEY_TABLE_NAME = "Events";
    public static final String KEY_ID = "EventId";
    public static final String KEY_TITLE = "EventTitle";
    public static final String KEY_ARTIST_ID = "ArtistId";
    public static final String KEY_STAGE_ID = "StageId";
    public static final String KEY_EVENT_TYPE_ID = "EventTypeId";
    public static final String KEY_START_TIME = "StartTime";
    public static final String KEY_END_TIME = "EndTime";
    public static final String KEY_ABSOLUTE_START_TIME = "AbsoluteStartTime";
    public static final String KEY_ABSOLUTE_END_TIME = "AbsoluteEndTime";
    public static final String KEY_SHOW_INFO = "ShowInfo";
    public static final String KEY_IS_MULTI_ARTIST = "IsMultiArtist";
    public static final String KEY_IS_FEATURED = "IsFeatured";
    public static final String KEY_IS_PAID_EVENT = "IsPaidEvent";
    public static final String KEY_TICKETING_URL = "TicketingUrl";
    public static final String KEY_TICKET_STATUS = "TicketStatus";
    public static final String KEY_TICKETS_AVAILABLE = "TicketsAvailable";
    public static final String KEY_REGISTRATION_URL = "RegistrationUrl";
    public static final String KEY_COMMON_URL = "CommonUrl";
    public static final String KEY_COMMON_URL_BUTTON_TEXT = "CommonUrlButtonText";
    public static final String KEY_COMMON_URL_BUTTON_COLOR = "CommonUrlButtonColor";
    public static final String KEY_ALERT_MESSAGE = "AlertMessage";
    public static final String KEY_REVIEW_COUNT = "ReviewCount";
    public static final String KEY_AVG_RATING = "AvgRating";
    public static final String KEY_WAITLISTED = "Waitlisted";
    public static final String KEY_SCHEDULED = "Scheduled";
    public static final String KEY_CATEGORY_IDS = "CategoryIds";
    public static final String KEY_IS_SCHEDULED = "IsScheduled";
    public static final String KEY_IS_DIRTY = "IsDirty";

    /**
     * The single loader shared by every caller; the private constructor allows no other.
     */
    public static final EventLoader LOADER = new EventLoader();

    private long mId;
    private String mTitle;
    private long mArtistId;
    private long mStageId;
    private long mEventTypeId;
    /**
     * mStart and mEnd hold StartTime and EndTime, and mUTCStart holds AbsoluteStartTime.
     * AbsoluteEndTime is parsed and stored but has no field.
     */
    private long mStart;
    private long mEnd;
    private long mUTCStart;
    private String mShowInfo;
    private boolean mIsMultiArtist;
    private String mTicketingUrl;
    private String mRegistrationUrl;
    private String mCommonUrl;
    private String mCommonButtonText;
    private String mCommonButtonColor;
    private String mAlertMessage;
    private int mReviewCount;
    private double mAvgRating;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns the same title as getTitle, since an event has no separate name column.
     */
    public String getName() {
        return mTitle;
    }

    public long getArtistId() {
        return mArtistId;
    }

    public long getStageId() {
        return mStageId;
    }

    public long getEventTypeId() {
        return mEventTypeId;
    }

    public long getStart() {
        return mStart;
    }

    public long getEnd() {
        return mEnd;
    }

    public long getUTCStart() {
        return mUTCStart;
    }

    public String getShowInfo() {
        return mShowInfo;
    }

    public boolean isMultiArtist() {
        return mIsMultiArtist;
    }

    public String getTicketingUrl() {
        return mTicketingUrl;
    }

    public String getRegistrationUrl() {
        return mRegistrationUrl;
    }

    public String getCommonUrl() {
        return mCommonUrl;
    }

    public String getCommonButtonText() {
        return mCommonButtonText;
    }

    /**
     * The button colour is kept as the server's string and is not turned into a colour value here.
     */
    public String getCommonButtonColor() {
        return mCommonButtonColor;
    }

    public String getAlertMessage() {
        return mAlertMessage;
    }

    public int getReviewCount() {
        return mReviewCount;
    }

    public double getAvgRating() {
        return mAvgRating;
    }

    public static class EventLoader extends TableModelLoader {

        private EventLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.EVENT);
            // Each key names both the JSON field and its column. The parser type matches how the
            // column stores the value; for example, JsonDoubleParser is used for the REAL columns
            // TicketsAvailable and AvgRating.
            putParserHelper(KEY_TITLE, new JsonStringParser(KEY_TITLE));
            putParserHelper(KEY_ARTIST_ID, new JsonLongParser(KEY_ARTIST_ID));
            putParserHelper(KEY_STAGE_ID, new JsonLongParser(KEY_STAGE_ID));
            putParserHelper(KEY_EVENT_TYPE_ID, new JsonLongParser(KEY_EVENT_TYPE_ID));
            putParserHelper(KEY_START_TIME, new JsonLongParser(KEY_START_TIME));
            putParserHelper(KEY_END_TIME, new JsonLongParser(KEY_END_TIME));
            putParserHelper(KEY_ABSOLUTE_START_TIME, new JsonLongParser(KEY_ABSOLUTE_START_TIME));
            putParserHelper(KEY_ABSOLUTE_END_TIME, new JsonLongParser(KEY_ABSOLUTE_END_TIME));
            putParserHelper(KEY_SHOW_INFO, new JsonStringParser(KEY_SHOW_INFO));
            putParserHelper(KEY_IS_MULTI_ARTIST, new JsonBooleanParser(KEY_IS_MULTI_ARTIST));
            putParserHelper(KEY_IS_FEATURED, new JsonBooleanParser(KEY_IS_FEATURED));
            putParserHelper(KEY_IS_PAID_EVENT, new JsonBooleanParser(KEY_IS_PAID_EVENT));
            putParserHelper(KEY_TICKETING_URL, new JsonStringParser(KEY_TICKETING_URL));
            putParserHelper(KEY_TICKET_STATUS, new JsonStringParser(KEY_TICKET_STATUS));
            // TicketsAvailable is parsed as a double and stored in a REAL column, not as an
            // integer count.
            putParserHelper(KEY_TICKETS_AVAILABLE, new JsonDoubleParser(KEY_TICKETS_AVAILABLE));
            putParserHelper(KEY_REGISTRATION_URL, new JsonStringParser(KEY_REGISTRATION_URL));
            putParserHelper(KEY_COMMON_URL, new JsonStringParser(KEY_COMMON_URL));
            putParserHelper(KEY_COMMON_URL_BUTTON_TEXT, new JsonStringParser(KEY_COMMON_URL_BUTTON_TEXT));
            putParserHelper(KEY_COMMON_URL_BUTTON_COLOR, new JsonStringParser(KEY_COMMON_URL_BUTTON_COLOR));
            putParserHelper(KEY_ALERT_MESSAGE, new JsonStringParser(KEY_ALERT_MESSAGE));
            // ReviewCount is parsed as a long; loadModel reads it into the int mReviewCount.
            putParserHelper(KEY_REVIEW_COUNT, new JsonLongParser(KEY_REVIEW_COUNT));
            putParserHelper(KEY_AVG_RATING, new JsonDoubleParser(KEY_AVG_RATING));
            // Waitlisted is parsed as a boolean but stored in an INTEGER column. SQLite has no
            // separate boolean type, so BOOLEAN and INTEGER columns both have numeric affinity.
            putParserHelper(KEY_WAITLISTED, new JsonBooleanParser(KEY_WAITLISTED));
            putParserHelper(KEY_SCHEDULED, new JsonLongParser(KEY_SCHEDULED));
            // CategoryIds arrives as a JSON array of category ids and is stored in a TEXT column;
            // loadModel does not read it back.
            putParserHelper(KEY_CATEGORY_IDS, new JsonLongArrayParser(KEY_CATEGORY_IDS));
        }

        @Override
        public Event loadModel(Cursor cursor) {
            // Columns are looked up by name, so the query must select each column read below, as a
            // SELECT * over Events does.
            Event event = new Event();
            event.mId = readLong(cursor, KEY_ID);
            event.mTitle = readString(cursor, KEY_TITLE);
            event.mArtistId = readLong(cursor, KEY_ARTIST_ID);
            event.mStageId = readLong(cursor, KEY_STAGE_ID);
            event.mEventTypeId = readLong(cursor, KEY_EVENT_TYPE_ID);
            event.mStart = readLong(cursor, KEY_START_TIME);
            event.mEnd = readLong(cursor, KEY_END_TIME);
            // AbsoluteStartTime, the UTC start, goes to mUTCStart; the absolute end is not read.
            event.mUTCStart = readLong(cursor, KEY_ABSOLUTE_START_TIME);
            event.mShowInfo = readString(cursor, KEY_SHOW_INFO);
            // The column defaults to 0 when a row is inserted without it.
            event.mIsMultiArtist = readBoolean(cursor, KEY_IS_MULTI_ARTIST);
            event.mTicketingUrl = readString(cursor, KEY_TICKETING_URL);
            event.mRegistrationUrl = readString(cursor, KEY_REGISTRATION_URL);
            event.mCommonUrl = readString(cursor, KEY_COMMON_URL);
            event.mCommonButtonText = readString(cursor, KEY_COMMON_URL_BUTTON_TEXT);
            event.mCommonButtonColor = readString(cursor, KEY_COMMON_URL_BUTTON_COLOR);
            event.mAlertMessage = readString(cursor, KEY_ALERT_MESSAGE);
            event.mReviewCount = readInt(cursor, KEY_REVIEW_COUNT);
            event.mAvgRating = readDouble(cursor, KEY_AVG_RATING);
            return event;
        }

        @Override
        public String getSqlCreateString() {
            // With IF NOT EXISTS, an existing Events table keeps its columns, so a column added to
            // this string appears only in a newly created table. IsScheduled and IsDirty have no
            // parser, so server JSON never writes them.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_TITLE + " TEXT," + KEY_ARTIST_ID + " INTEGER," + KEY_STAGE_ID + " INTEGER,"
                    + KEY_EVENT_TYPE_ID + " INTEGER," + KEY_START_TIME + " INTEGER," + KEY_END_TIME + " INTEGER,"
                    + KEY_ABSOLUTE_START_TIME + " INTEGER," + KEY_ABSOLUTE_END_TIME + " INTEGER,"
                    + KEY_SHOW_INFO + " TEXT," + KEY_IS_MULTI_ARTIST + " BOOLEAN DEFAULT 0,"
                    + KEY_IS_FEATURED + " BOOLEAN," + KEY_IS_PAID_EVENT + " BOOLEAN," + KEY_TICKETING_URL + " TEXT,"
                    + KEY_TICKET_STATUS + " TEXT," + KEY_TICKETS_AVAILABLE + " REAL,"
                    + KEY_REGISTRATION_URL + " TEXT," + KEY_COMMON_URL + " TEXT,"
                    + KEY_COMMON_URL_BUTTON_TEXT + " TEXT," + KEY_COMMON_URL_BUTTON_COLOR + " TEXT,"
                    + KEY_ALERT_MESSAGE + " TEXT," + KEY_REVIEW_COUNT + " INTEGER," + KEY_AVG_RATING + " REAL,"
                    + KEY_WAITLISTED + " INTEGER," + KEY_SCHEDULED + " INTEGER," + KEY_CATEGORY_IDS + " TEXT,"
                    + KEY_IS_SCHEDULED + " BOOLEAN," + KEY_IS_DIRTY + " BOOLEAN)";
        }

        /**
         * The artists of the event (its EventArtists rows), by name.
         */
        public List<Artist> getParticipants(Database database, long eventId) {
            // The inner join keeps only artists that have an EventArtists row for the event, with
            // one result per such row, so an artist listed twice for the event appears twice.
            // Selecting Artists.* gives loadModel every Artists column it reads, and the event id
            // is bound as a ? argument.
            return Artist.LOADER.loadModels(database.rawQuery("SELECT " + Artist.KEY_TABLE_NAME + ".* FROM "
                    + Artist.KEY_TABLE_NAME + " INNER JOIN " + EventArtist.KEY_TABLE_NAME + " ON "
                    + EventArtist.KEY_TABLE_NAME + "." + EventArtist.KEY_ARTIST_ID + " = " + Artist.KEY_TABLE_NAME + "."
                    + Artist.KEY_ID + " WHERE " + EventArtist.KEY_TABLE_NAME + "." + EventArtist.KEY_EVENT_ID + "=? ORDER BY "
                    + Artist.KEY_NAME, new String[]{String.valueOf(eventId)}));
        }
    }

    @Override
    public String getTableName() {
        // Takes the table name from LOADER, so the model and the loader cannot name different
        // tables.
        return LOADER.getTableName();
    }

    @Override
    public String getModelName() {
        // The lowercase model name, which is separate from the table name Events.
        return "event";
    }
}
