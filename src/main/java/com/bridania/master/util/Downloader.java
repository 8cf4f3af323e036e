package com.bridania.master.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain downloads of small documents, on the calling (background) thread.
 */
public class Downloader {

    private static final String TAG = Downloader.class.getSimpleName();
    /**
     * One shared client, so all downloads share its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * The body of the document at the URL, or null when it cannot be had.
     */
    public static InputStream download(String url) {
        // The response closes when the block ends, so the whole body is read into memory before
        // returning.
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                Log.w(TAG, url + " answered " + response.code());
                return null;
            }
            return new ByteArrayInputStream(response.body().bytes());
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "could not download " + url, e);
            return null;
        }
    }
}
