/*
 * Wraps a Gson parse of an asset file in a Single that reads on the io scheduler and delivers on
 * the main thread.
 */
package com.bridania.master.playlist;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.bridania.master.playlist.model.PlaylistList;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Reads a playlists file of the app's assets off the main thread.
 */
public class PlaylistListViewModel extends ViewModel {

    public Single<PlaylistList> getPlaylist(Context context, String fileName) {
        // Using the application context keeps the pending read from holding on to the activity.
        final Context appContext = context.getApplicationContext();
        // fromCallable is lazy, so nothing is read until subscription; a missing file or bad JSON
        // arrives as onError, and the reader is closed either way.
        return Single.fromCallable(() -> {
            try (Reader reader = new InputStreamReader(appContext.getAssets().open(fileName), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, PlaylistList.class);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
