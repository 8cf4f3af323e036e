package com.bridania.master.api;

import android.content.Context;
import android.util.Log;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.IOException;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The app's HTTP client (with a response cache) and the content server's calls.
 */
public class FestApiClient {

    private static final String TAG = FestApiClient.class.getSimpleName();

    private static FestApiClient sInstance;

    private final Cache mCache;
    private final FestApiService mService;

    public interface OnItemFetchedListener {
        /**
         * The item, null when the server has none.
         */
        void onItemFetched(FestModel model);
    }

    private FestApiClient(Context context) {
        // 10 * 1024 * 1024 bytes, that is 10 MiB of responses, kept under cacheDir/http.
        mCache = new Cache(new File(context.getCacheDir(), "http"), 10 * 1024 * 1024);
        // The base URL ends in "/api/App.svc/", as Retrofit requires a trailing slash. Every call
        // passes its full URL, so the host read here is not the one calls use.
        mService = new Retrofit.Builder()
                .baseUrl(contentUrl(""))
                .client(new OkHttpClient.Builder().cache(mCache)
                        .addInterceptor(chain -> chain.proceed(toBuildHost(chain.request()))).build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(FestApiService.class);
    }

    /**
     * Synchronized so that two threads cannot create two clients, and so two caches, on one
     * directory.
     */
    public static synchronized FestApiClient getInstance() {
        if (sInstance == null) {
            sInstance = new FestApiClient(ContextHelper.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The URL of a call of the content server the build settings point at.
     */
    public static String contentUrl(String call) {
        return PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/App.svc/" + call;
    }

    private static Request toBuildHost(Request request) {
        return request.newBuilder().url(toBuildHost(request.url().toString())).build();
    }

    /**
     * The Spotify calls and the sponsor image spell out their hosts (the festival's token service,
     * the Spotify Web API and the festival's assets); the build settings SpotifyApiHost,
     * SpotifyWebApiHost and AssetsHost say where those hosts are.
     */
    public static String toBuildHost(String url) {
        GlobalPreferences global = PreferencesFactory.getGlobalPreferences();
        String[][] hosts = {{"https://spotify-api.example/", global.getSpotifyApiHost()},
                {"https://api.spotify.com/", global.getSpotifyWebApiHost()},
                {"https://assets.festival-app.example/", global.getAssetsHost()}};
        for (String[] host : hosts) {
            if (url.startsWith(host[0])) {
                return host[1] + "/" + url.substring(host[0].length());
            }
        }
        // URLs with none of these prefixes, including the content server's, pass through
        // unchanged.
        return url;
    }

    public FestApiService getService() {
        return mService;
    }

    public void clearCache() {
        try {
            // Removes every stored response. A failure is only logged.
            mCache.evictAll();
        } catch (IOException e) {
            Log.w(TAG, "could not clear the response cache", e);
        }
    }

    /**
     * Downloads one item (model "news", "mappin", "artist", "event" or "stage") into the app's
     * database and hands it to the listener on the main thread.
     */
    public void fetchAndSaveItem(String model, long id, int appId, OnItemFetchedListener listener) {
        Maybe.fromCallable(() -> {
            // Blocking is acceptable because this callable runs on the io scheduler. A failed call
            // throws and ends in the error branch.
            ResponseBody body = mService.getItem(contentUrl("item"), appId, model, id).blockingGet();
            try (JsonReader reader = new JsonReader(body.charStream())) {
                // The item arrives as a package and is persisted into the database of the given
                // app id.
                ModelCore.getCore().persistPackage(reader, DatabaseFactory.getAppDatabase(appId));
            }
            // A model name FestApiModel does not know makes getModel return null. The call then
            // throws and ends in the error branch.
            Model item = ModelCore.getCore().requestModel(FestApiModel.getModel(model).getModelType(), id, false);
            // Returning null completes the Maybe empty, which reaches the third callback.
            return item instanceof FestModel ? (FestModel) item : null;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onItemFetched, error -> {
                    Log.w(TAG, "could not fetch " + model + " " + id, error);
                    listener.onItemFetched(null);
                }, () -> listener.onItemFetched(null));
    }
}
