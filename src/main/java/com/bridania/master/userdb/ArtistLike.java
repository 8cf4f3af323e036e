/*
 * Ties the generic user flag to artists: likes live in ArtistLikes, keyed by the artist id column,
 * and each toggle is mirrored to the artist table of the app database.
 */
package com.bridania.master.userdb;

import com.bridania.master.model.Artist;

/**
 * Whether the user likes an artist.
 */
public class ArtistLike extends UserFlag {

    public static final String TABLE_NAME = "ArtistLikes";
    public static final String SQL_CREATE_STRING = createTable(TABLE_NAME, Artist.KEY_ID, Artist.KEY_IS_LIKED);

    public ArtistLike(long artistId) {
        super(TABLE_NAME, Artist.KEY_ID, Artist.KEY_IS_LIKED, Artist.KEY_TABLE_NAME, artistId);
    }

    public boolean isLiked() {
        return getFlag();
    }

    public void toggleLike() {
        toggle();
    }
}
