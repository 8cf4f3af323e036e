/*
 * Maps the Artists table to an Artist object. The loader registers a JSON parser for each server
 * field and supplies the table's column list, and loadModel builds an Artist from one cursor row.
 * Only some of the stored columns are read back: loadModel does not read the list image, the
 * lineup and multi-artist flags, the category ids, or the liked and dirty flags. The has methods
 * let a screen show a link only when its value is neither null nor empty.
 */
package com.bridania.master.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.bridania.master.api.FestModel;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableModelLoader;

/**
 * A performer of the lineup, in the Artists table. Likes is the count the server holds; IsLiked
 * and IsDirty are the user's own state (see userdb.ArtistLike).
 */
public class Artist extends Model implements FestModel, DiscoverModel {

    public static final String KEY_TABLE_NAME = "Artists";
    public static final String KEY_ID = "ArtistId";
    public static final String KEY_NAME = "ArtistName";
    public static final String KEY_BIO = "ArtistBio";
    public static final String KEY_LIST_VIEW_IMAGE = "ListViewImage";
    public static final String KEY_BIG_IMAGE_URL = "BigImageUrl";
    public static final String KEY_LIKES = "Likes";
    public static final String KEY_IS_LINEUP = "IsLineup";
    public static final String KEY_IS_MULTI_ARTIST = "IsMultiArtist";
    public static final String KEY_CATEGORY_IDS = "CategoryIds";
    public static final String KEY_WEBSITE = "Website";
    public static final String KEY_TWITTER = "Twitter";
    public static final String KEY_FACEBOOK = "Facebook";
    public static final String KEY_SOUNDCLOUD = "Soundcloud";
    public static final String KEY_SPOTIFY = "SpotifyTrackUri";
    public static final String KEY_INSTAGRAM = "InstagramUrl";
    public static final String KEY_VIDEO = "Video";
    public static final String KEY_IS_LIKED = "IsLiked";
    public static final String KEY_IS_DIRTY = "IsDirty";

    /**
     * The single shared loader; its constructor is private, so every artist read and parse goes
     * through this instance.
     */
    public static final ArtistLoader LOADER = new ArtistLoader();

    private long mId;
    private String mName;
    private String mBio;
    private String mBigImageUrl;
    private int mLikes;
    private String mWebsite;
    private String mTwitter;
    private String mFacebook;
    private String mSoundcloud;
    private String mSpotify;
    private String mInstagram;
    private String mVideo;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.ARTIST;
    }

    public String getName() {
        return mName;
    }

    public String getBio() {
        return mBio;
    }

    public String getBigImageUrl() {
        return mBigImageUrl;
    }

    /**
     * In Discover lists, an artist is titled by its name and shown with its big image.
     */
    @Override
    public String getDiscoverTitle() {
        return mName;
    }

    @Override
    public String getDiscoverImageUrl() {
        return mBigImageUrl;
    }

    public int getLikes() {
        return mLikes;
    }

    public String getWebsite() {
        return mWebsite;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both a missing column and an empty string
     * hide the link.
     */
    public boolean hasWebsite() {
        return !TextUtils.isEmpty(mWebsite);
    }

    public String getTwitter() {
        return mTwitter;
    }

    public boolean hasTwitter() {
        return !TextUtils.isEmpty(mTwitter);
    }

    public String getFacebook() {
        return mFacebook;
    }

    public boolean hasFacebook() {
        return !TextUtils.isEmpty(mFacebook);
    }

    public String getSoundcloud() {
        return mSoundcloud;
    }

    public boolean hasSoundcloud() {
        return !TextUtils.isEmpty(mSoundcloud);
    }

    public String getSpotify() {
        return mSpotify;
    }

    public boolean hasSpotify() {
        return !TextUtils.isEmpty(mSpotify);
    }

    public String getInstagram() {
        return mInstagram;
    }

    public boolean hasInstagram() {
        return !TextUtils.isEmpty(mInstagram);
    }

    public String getVideo() {
        return mVideo;
    }

    public boolean hasVideo() {
        return !TextUtils.isEmpty(mVideo);
    }

    public static class ArtistLoader extends TableModelLoader {

        private ArtistLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.ARTIST);
            // Each key string is at once the map key, the JSON field name and the column name in
            // getSqlCreateString.
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
            putParserHelper(KEY_BIO, new JsonStringParser(KEY_BIO));
            putParserHelper(KEY_LIST_VIEW_IMAGE, new JsonStringParser(KEY_LIST_VIEW_IMAGE));
            putParserHelper(KEY_BIG_IMAGE_URL, new JsonStringParser(KEY_BIG_IMAGE_URL));
            // Likes is parsed as a long and stored in an INTEGER column; loadModel reads it into
            // the int mLikes.
            putParserHelper(KEY_LIKES, new JsonLongParser(KEY_LIKES));
            putParserHelper(KEY_IS_LINEUP, new JsonBooleanParser(KEY_IS_LINEUP));
            putParserHelper(KEY_IS_MULTI_ARTIST, new JsonBooleanParser(KEY_IS_MULTI_ARTIST));
            // CategoryIds arrives as a JSON array of ids and is stored in one TEXT column;
            // loadModel does not read it back.
            putParserHelper(KEY_CATEGORY_IDS, new JsonLongArrayParser(KEY_CATEGORY_IDS));
            putParserHelper(KEY_WEBSITE, new JsonStringParser(KEY_WEBSITE));
            putParserHelper(KEY_TWITTER, new JsonStringParser(KEY_TWITTER));
            putParserHelper(KEY_FACEBOOK, new JsonStringParser(KEY_FACEBOOK));
            putParserHelper(KEY_SOUNDCLOUD, new JsonStringParser(KEY_SOUNDCLOUD));
            putParserHelper(KEY_SPOTIFY, new JsonStringParser(KEY_SPOTIFY));
            putParserHelper(KEY_INSTAGRAM, new JsonStringParser(KEY_INSTAGRAM));
            putParserHelper(KEY_VIDEO, new JsonStringParser(KEY_VIDEO));
        }

        @Override
        public Artist loadModel(Cursor cursor) {
            // Columns are looked up by name, so the query must select at least the columns read
            // below. getParticipants in Event selects Artists.* for this reason.
            Artist artist = new Artist();
            artist.mId = readLong(cursor, KEY_ID);
            artist.mName = readString(cursor, KEY_NAME);
            artist.mBio = readString(cursor, KEY_BIO);
            artist.mBigImageUrl = readString(cursor, KEY_BIG_IMAGE_URL);
            // This is the server's count of likes, not whether this user liked the artist. That
            // state is kept in IsLiked, which is not read here.
            artist.mLikes = readInt(cursor, KEY_LIKES);
            artist.mWebsite = readString(cursor, KEY_WEBSITE);
            artist.mTwitter = readString(cursor, KEY_TWITTER);
            artist.mFacebook = readString(cursor, KEY_FACEBOOK);
            artist.mSoundcloud = readString(cursor, KEY_SOUNDCLOUD);
            artist.mSpotify = readString(cursor, KEY_SPOTIFY);
            artist.mInstagram = readString(cursor, KEY_INSTAGRAM);
            artist.mVideo = readString(cursor, KEY_VIDEO);
            return artist;
        }

        @Override
        public String getSqlCreateString() {
            // With IF NOT EXISTS, the statement does nothing when the table is already there, so a
            // column added to this string does not reach an existing table. IsMultiArtist defaults
            // to 0 for rows inserted without it. IsLiked and IsDirty have no parser, so server
            // JSON never sets them.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_NAME + " TEXT," + KEY_BIO + " TEXT," + KEY_LIST_VIEW_IMAGE + " TEXT,"
                    + KEY_BIG_IMAGE_URL + " TEXT," + KEY_LIKES + " INTEGER," + KEY_IS_LINEUP + " BOOLEAN,"
                    + KEY_IS_MULTI_ARTIST + " BOOLEAN DEFAULT 0," + KEY_CATEGORY_IDS + " TEXT,"
                    + KEY_WEBSITE + " TEXT," + KEY_TWITTER + " TEXT," + KEY_FACEBOOK + " TEXT,"
                    + KEY_SOUNDCLOUD + " TEXT," + KEY_SPOTIFY + " TEXT," + KEY_INSTAGRAM + " TEXT,"
                    + KEY_VIDEO + " TEXT," + KEY_IS_LIKED + " BOOLEAN," + KEY_IS_DIRTY + " BOOLEAN)";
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
        // The lowercase model name, which is separate from the table name Artists.
        return "artist";
    }
}
