/*
 * Holds festival days and answers two questions: which day an event falls in, and which days have
 * events. Every query runs on the app database through the shared LOADER, whose loadModel fills
 * all five fields from each row. Both lookups treat a day as the half-open span from its start up
 * to, but not including, its end. The four list methods all funnel into one private query, each
 * adding an optional event filter with its bound arguments.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

import java.util.List;

/**
 * A day of the festival, in the ScheduleDays table: it runs from its start to its end in festival
 * time seconds, past midnight when the nights run late.
 */
public class ScheduleDay extends Model {

    public static final String KEY_TABLE_NAME = "ScheduleDays";
    public static final String KEY_ID = "ScheduleDayId";
    public static final String KEY_NAME = "ScheduleDayName";
    public static final String KEY_TITLE = "ScheduleDayTitle";
    public static final String KEY_START = "ScheduleDayStart";
    public static final String KEY_END = "ScheduleDayEnd";

    public static final ScheduleDayLoader LOADER = new ScheduleDayLoader();

    private long mId;
    private String mName;
    private String mTitle;
    private long mStart;
    private long mEnd;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.SCHEDULE_DAY;
    }

    public String getName() {
        return mName;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getStart() {
        return mStart;
    }

    public long getEnd() {
        return mEnd;
    }

    /**
     * Returns the start column's name, not any day's start value.
     */
    public static String getKeyStart() {
        return KEY_START;
    }

    /**
     * The day an event starting at start belongs to, null when it falls in none; end is not
     * needed, as an event belongs to the day it starts in.
     */
    public static ScheduleDay getScheduleDayForEvent(long start, long end) {
        // start is bound once for each placeholder; a day matches when it starts at or before the
        // event and ends after it. For example, with days 1000–2000 and 2000–3000, an event at
        // 2000 falls in the second day. If days overlap, ordering by start makes the earliest one
        // win.
        List<ScheduleDay> days = LOADER.loadModels(DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM "
                + KEY_TABLE_NAME + " WHERE " + KEY_START + " <= ? AND " + KEY_END + " > ? ORDER BY " + KEY_START,
                new String[]{String.valueOf(start), String.valueOf(start)}));
        return days.isEmpty() ? null : days.get(0);
    }

    public static List<ScheduleDay> getDaysWithEvents() {
        // An empty condition with no arguments leaves only the time span test, so every day
        // holding at least one event is returned.
        return getDaysWithEvents("", new String[0]);
    }

    public static List<ScheduleDay> getDaysWithEventsAtStage(long stageId) {
        // The stage id is bound to the single placeholder the condition adds.
        return getDaysWithEvents(" AND " + Event.KEY_STAGE_ID + "=?", new String[]{String.valueOf(stageId)});
    }

    /**
     * eventTypeIds is a comma separated list, e.g. "1,3".
     */
    public static List<ScheduleDay> getDaysWithEventsWithEventTypes(String eventTypeIds) {
        // Wrapping the list in brackets makes a JSON array, which SQLite's json_each splits into
        // one row per value, so "1,3" becomes [1,3] and matches types 1 and 3. An empty string
        // gives [], which matches no event. Text that is not a valid JSON array makes the query
        // fail.
        return getDaysWithEvents(" AND " + Event.KEY_EVENT_TYPE_ID + " IN (SELECT value FROM json_each(?))",
                new String[]{"[" + eventTypeIds + "]"});
    }

    public static List<ScheduleDay> getDaysWithEventsNotWithEventTypes(String eventTypeIds) {
        // Builds the same array but uses NOT IN, so an empty list excludes no type and every day
        // with any event is returned.
        return getDaysWithEvents(" AND " + Event.KEY_EVENT_TYPE_ID + " NOT IN (SELECT value FROM json_each(?))",
                new String[]{"[" + eventTypeIds + "]"});
    }

    /**
     * The days of the active app in which an event that meets the condition starts, in order.
     */
    private static List<ScheduleDay> getDaysWithEvents(String eventCondition, String[] args) {
        // The condition is appended inside the EXISTS subquery, so it limits which events count,
        // not which days. Each ? it adds needs an entry in args. Events are compared with the
        // outer row's start and end, so an event starting exactly at one day's end counts for the
        // next day.
        return LOADER.loadModels(DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM " + KEY_TABLE_NAME
                + " WHERE EXISTS (SELECT 1 FROM " + Event.KEY_TABLE_NAME + " WHERE " + Event.KEY_START_TIME + " >= "
                + KEY_START + " AND " + Event.KEY_START_TIME + " < " + KEY_END + eventCondition + ") ORDER BY " + KEY_START,
                args));
    }

    public static class ScheduleDayLoader extends TableModelLoader {

        private ScheduleDayLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.SCHEDULE_DAY);
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
            putParserHelper(KEY_TITLE, new JsonStringParser(KEY_TITLE));
            // Start and end are parsed as longs to fit the INTEGER columns that the span
            // comparisons run on.
            putParserHelper(KEY_START, new JsonLongParser(KEY_START));
            putParserHelper(KEY_END, new JsonLongParser(KEY_END));
        }

        @Override
        public ScheduleDay loadModel(Cursor cursor) {
            ScheduleDay scheduleDay = new ScheduleDay();
            scheduleDay.mId = readLong(cursor, KEY_ID);
            scheduleDay.mName = readString(cursor, KEY_NAME);
            scheduleDay.mTitle = readString(cursor, KEY_TITLE);
            scheduleDay.mStart = readLong(cursor, KEY_START);
            scheduleDay.mEnd = readLong(cursor, KEY_END);
            return scheduleDay;
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_NAME + " TEXT," + KEY_TITLE + " TEXT," + KEY_START + " INTEGER," + KEY_END + " INTEGER)";
        }
    }
}
