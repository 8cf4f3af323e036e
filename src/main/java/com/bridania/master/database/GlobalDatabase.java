package com.bridania.master.database;

import android.content.Context;

import com.bridania.master.model.Feed;
import com.bridania.master.model.News;

/**
 * News and feeds of the master app, shared by every app of a promoter build.
 */
public class GlobalDatabase extends Database {

    GlobalDatabase(Context context) {
        super(context, "global");
    }

    /**
     * Both tables take their schema from their models' loaders, so a model change reaches this
     * file.
     */
    @Override
    protected void onCreate() {
        execSQL(News.LOADER.getSqlCreateString());
        execSQL(Feed.LOADER.getSqlCreateString());
    }
}
