/*
 * Maps link rows between JSON, a cursor and the EventArtists table; the nested loader registers
 * long parsers for the event and artist ids, builds the schema, and turns each cursor row into a
 * model holding only its row id. One event can have several rows, one per artist, since nothing in
 * the schema makes EventId unique.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * Links an event to one of its artists, in the EventArtists table.
 */
public class EventArtist extends Model {

    public static final String KEY_TABLE_NAME = "EventArtists";
    public static final String KEY_ID = "EventArtistId";
    public static final String KEY_EVENT_ID = "EventId";
    public static final String KEY_ARTIST_ID = "ArtistId";

    /**
     * Shared loader created with the class; its private constructor allows no other instance.
     */
    public static final EventArtistLoader LOADER = new EventArtistLoader();

    private long mId;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_ARTIST;
    }

    public static class EventArtistLoader extends TableModelLoader {

        private EventArtistLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.EVENT_ARTIST);
            putParserHelper(KEY_EVENT_ID, new JsonLongParser(KEY_EVENT_ID));
            putParserHelper(KEY_ARTIST_ID, new JsonLongParser(KEY_ARTIST_ID));
        }

        @Override
        public EventArtist loadModel(Cursor cursor) {
            EventArtist eventArtist = new EventArtist();
            eventArtist.mId = readLong(cursor, KEY_ID);
            return eventArtist;
        }

        @Override
        public String getSqlCreateString() {
            // Both foreign ids are plain INTEGER columns with no constraint, so the table does not
            // reject a repeated event and artist pair.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_EVENT_ID + " INTEGER," + KEY_ARTIST_ID + " INTEGER)";
        }
    }
}
