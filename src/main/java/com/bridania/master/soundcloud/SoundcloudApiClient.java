/*
 * Wraps blocking OkHttp GETs against the configured host in RxJava Singles that run on the io
 * scheduler and report to a listener on the main thread. Both public calls go through the /resolve
 * endpoint, which turns a page URL into its JSON object. Any exception along the way, from the
 * network, a non-success status or the JSON, is logged and ends in the listener's onError.
 */
package com.bridania.master.soundcloud;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.bridania.master.preferences.PreferencesFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Calls of the SoundCloud API, whose host is a build setting.
 */
public class SoundcloudApiClient {

    private static final String TAG = "SoundcloudApiClient";
    /**
     * One client is shared by all calls, so they share its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface OnSoundcloudHasTracksListener {
        void onFinished(boolean hasTracks);

        void onError();
    }

    public interface OnTrackResolvedListener {
        void onResolved(long trackId, String title, String streamUrl);

        void onError();
    }

    /**
     * Finds the track of a SoundCloud page (a track; a playlist's or a user's first track) and hands
     * it to the listener on the main thread.
     */
    public static void resolveTrack(String pageUrl, OnTrackResolvedListener listener) {
        Single.fromCallable(() -> {
            JSONObject found = resolve(pageUrl);
            // A playlist gives its own tracks array, and a user needs a second request for that
            // user's tracks. Anything else is wrapped as a one-element array and checked below.
            JSONArray tracks = "playlist".equals(found.optString("kind")) ? found.getJSONArray("tracks")
                    : "user".equals(found.optString("kind")) ? new JSONArray(get(host() + "/users/" + found.getLong("id") + "/tracks"))
                    : new JSONArray().put(found);
            // An empty array makes getJSONObject throw, which reaches onError just like a page
            // whose first item is not a track.
            JSONObject track = tracks.getJSONObject(0);
            if (!"track".equals(track.optString("kind"))) {
                throw new IllegalStateException(pageUrl + " has no track");
            }
            return track;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(track -> listener.onResolved(track.optLong("id"), track.optString("title"), track.optString("stream_url")),
                        error -> {
                            Log.w(TAG, "could not resolve " + pageUrl, error);
                            listener.onError();
                        });
    }

    /**
     * Resolves the user's SoundCloud page and tells the listener, on the main thread, whether the
     * user has tracks.
     */
    public static void checkIfUserHasTracks(Context context, String userUrl, OnSoundcloudHasTracksListener listener) {
        // A missing track_count reads as 0, so the answer is false rather than an error.
        Single.fromCallable(() -> resolve(userUrl).optInt("track_count") > 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onFinished, error -> {
                    Log.w(TAG, "could not resolve " + userUrl, error);
                    listener.onError();
                });
    }

    private static JSONObject resolve(String pageUrl) throws Exception {
        // appendQueryParameter encodes the page URL, so its own slashes and query stay inside one
        // parameter.
        return new JSONObject(get(Uri.parse(host() + "/resolve").buildUpon().appendQueryParameter("url", pageUrl).build().toString()));
    }

    private static String host() {
        return PreferencesFactory.getGlobalPreferences().getSoundcloudApiHost();
    }

    private static String get(String url) throws Exception {
        // try-with-resources closes the response, and with it the body, on every path, including
        // the throw for a non-success status.
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IllegalStateException("SoundCloud answered " + response.code());
            }
            return response.body().string();
        }
    }
}
