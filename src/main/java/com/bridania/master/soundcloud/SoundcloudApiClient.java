package com.bridania.master.soundcloud;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.bridania.master.preferences.PreferencesFactory;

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
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface OnSoundcloudHasTracksListener {
        void onFinished(boolean hasTracks);

        void onError();
    }

    /**
     * Resolves the user's SoundCloud page and tells the listener, on the main thread, whether the
     * user has tracks.
     */
    public static void checkIfUserHasTracks(Context context, String userUrl, OnSoundcloudHasTracksListener listener) {
        String url = Uri.parse(PreferencesFactory.getGlobalPreferences().getSoundcloudApiHost() + "/resolve")
                .buildUpon().appendQueryParameter("url", userUrl).build().toString();
        Single.fromCallable(() -> {
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IllegalStateException("SoundCloud answered " + response.code());
                }
                return new JSONObject(response.body().string()).optInt("track_count") > 0;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onFinished, error -> {
                    Log.w(TAG, "could not resolve " + userUrl, error);
                    listener.onError();
                });
    }
}
