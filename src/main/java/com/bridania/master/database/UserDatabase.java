package com.bridania.master.database;

import android.content.Context;

import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.userdb.SelectedCategory;

/**
 * The user's own choices (schedule, likes, categories), kept apart from the downloaded content.
 */
public class UserDatabase extends Database {

    UserDatabase(Context context) {
        super(context, "user");
    }

    /**
     * These tables live in a file of their own, so dropping an app's content database leaves them
     * untouched.
     */
    @Override
    protected void onCreate() {
        execSQL(ScheduledEvent.SQL_CREATE_STRING);
        execSQL(SelectedCategory.SQL_CREATE_STRING);
        execSQL(ArtistLike.SQL_CREATE_STRING);
    }
}
