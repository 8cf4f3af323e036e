/*
 * Defines the radio history row and its table. The nested loader registers a JSON parser for each
 * column, turns a cursor row back into a model and supplies the SQL that creates the table.
 * Because the loader's constructor is private, the single LOADER is the only instance. Reading a
 * row fills only the id, so artist, title and played time stay in the table.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * A song the festival radio played, in the RadioHistory table.
 */
public class RadioHistory extends Model {

    public static final String KEY_TABLE_NAME = "RadioHistory";
    public static final String KEY_ID = "RadioHistoryId";
    public static final String KEY_ARTIST_NAME = "ArtistName";
    public static final String KEY_SONG_TITLE = "SongTitle";
    public static final String KEY_PLAYED_TIME = "PlayedTime";

    /**
     * Created when the class initialises, so its parsers are registered before any package is read
     * through it.
     */
    public static final RadioHistoryLoader LOADER = new RadioHistoryLoader();

    private long mId;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.RADIO_HISTORY;
    }

    public static class RadioHistoryLoader extends TableModelLoader {

        private RadioHistoryLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.RADIO_HISTORY);
            putParserHelper(KEY_ARTIST_NAME, new JsonStringParser(KEY_ARTIST_NAME));
            putParserHelper(KEY_SONG_TITLE, new JsonStringParser(KEY_SONG_TITLE));
            // Played time is parsed as a long to suit its INTEGER column. Each parser key here
            // matches a column created below, so a new column needs both a parser and a place in
            // the CREATE statement.
            putParserHelper(KEY_PLAYED_TIME, new JsonLongParser(KEY_PLAYED_TIME));
        }

        @Override
        public RadioHistory loadModel(Cursor cursor) {
            RadioHistory radioHistory = new RadioHistory();
            radioHistory.mId = readLong(cursor, KEY_ID);
            return radioHistory;
        }

        @Override
        public String getSqlCreateString() {
            // IF NOT EXISTS leaves an existing table as it is, so a column added here does not
            // appear on a device that already has the table. INTEGER PRIMARY KEY makes the id
            // SQLite's rowid, so an insert without an id gets a fresh one.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_ARTIST_NAME + " TEXT," + KEY_SONG_TITLE + " TEXT," + KEY_PLAYED_TIME + " INTEGER)";
        }
    }
}
