/*
 * Downloads images on a pool of two daemon threads and posts each decoded bitmap to the main
 * thread for its image view. The shared state is a weak map from each view to the last URL
 * requested for it. Every load records its URL first, and the main-thread step sets the bitmap
 * only if the view still maps to that URL, so a reused view ends on its latest image. Failed or
 * empty loads leave the view as it was, and the rounded variants set the scale type and outline
 * before loading.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from their URLs into image views, off the main thread. A view keeps its placeholder
 * (or its current image) until the download succeeds; a view reused for another URL in the
 * meantime is not overwritten by the older download.
 */
public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();
    /**
     * Weak keys let views that are gone be collected without removing their entries. Every access
     * holds this map's lock, since WeakHashMap itself is not synchronized.
     */
    private static final Map<ImageView, String> sRequests = new WeakHashMap<>();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most two downloads run at once, and further loads wait in the pool's queue.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "ImageLoader");
        thread.setDaemon(true);
        return thread;
    });

    private ImageLoader() {
    }

    /**
     * The view keeps whatever it currently shows until the new image arrives.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        load(url, imageView);
    }

    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int placeholderId) {
        imageView.setImageResource(placeholderId);
        load(url, imageView);
    }

    /**
     * The image (and placeholder) scaled to fit inside the view, with corners rounded by the
     * radius in dp.
     */
    public static void loadRoundedFitImageWithPlaceholder(Context context, String url, ImageView imageView, int placeholderId, int radiusDp) {
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        round(imageView, radiusDp);
        loadImageWithPlaceholder(context, url, imageView, placeholderId);
    }

    /**
     * The image (and placeholder) stretched to fill the view, with corners rounded by the radius
     * in dp.
     */
    public static void loadRoundedStretchedImageWithPlaceholder(Context context, String url, ImageView imageView, int placeholderId, int radiusDp) {
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        round(imageView, radiusDp);
        loadImageWithPlaceholder(context, url, imageView, placeholderId);
    }

    private static void round(ImageView imageView, int radiusDp) {
        // Converts dp to pixels with the screen density; for example, 8 dp at density 2.0 gives a
        // 16 px radius.
        final float radius = radiusDp * imageView.getResources().getDisplayMetrics().density;
        imageView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the view's size at the time the outline is requested, not at the time round
                // is called.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without clipping, the outline would only shape the shadow; with it, the drawn image is
        // cut to the rounded rectangle.
        imageView.setClipToOutline(true);
    }

    private static void load(final String url, final ImageView imageView) {
        synchronized (sRequests) {
            // The URL is recorded before the empty check, so an empty URL still overrides an
            // earlier download that is pending for this view.
            sRequests.put(imageView, url);
        }
        // For a null or empty URL nothing is downloaded, and the view keeps its placeholder.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        sExecutor.execute(() -> {
            final Bitmap bitmap = download(url);
            // A failed download posts nothing to the main thread.
            if (bitmap == null) {
                return;
            }
            sMainHandler.post(() -> {
                synchronized (sRequests) {
                    // Drops the bitmap when the view was given another URL in the meantime, for
                    // example a list row rebound from A to B before A finished. If the same URL is
                    // requested twice, both downloads pass this check.
                    if (!url.equals(sRequests.get(imageView))) {
                        return;
                    }
                }
                imageView.setImageBitmap(bitmap);
            });
        });
    }

    private static Bitmap download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 10 s to connect and 20 s to read, so a stalled server releases the pool
            // thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for bytes that are not an image, and an HTTP error
                // status makes getInputStream throw.
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any exception, including a malformed URL, is logged and reported as no image.
            Log.w(TAG, "no image from " + url + ": " + e);
            return null;
        }
    }
}
