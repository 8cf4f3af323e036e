package com.bridania.master.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.theme.ThemeManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    private Utils() {
    }

    /**
     * The longs of column 0, one a row; closes the cursor.
     */
    public static ArrayList<Long> convertCursorToIds(Cursor cursor) {
        return ModelQueries.convertCursorToIds(cursor);
    }

    /**
     * Whether package downloads fetch the app settings only (build setting DownloadSettingsOnly).
     */
    public static boolean downloadAppSettings() {
        return PreferencesFactory.getGlobalPreferences().isDownloadSettingsOnly();
    }

    /**
     * The presence (proximity) server's address, ending in "/".
     */
    public static String getPresenceUrl() {
        return PreferencesFactory.getGlobalPreferences().getPresenceUrl();
    }

    public static long getPresenceExpoId() {
        return PreferencesFactory.getActiveAppPreferences().getPresenceExpoId();
    }

    public static String getPresenceToken() {
        return PreferencesFactory.getActiveAppPreferences().getPresenceToken();
    }

    /**
     * Connection and read timeouts of 30 s for the Apache client.
     */
    public static HttpParams getHttpConnectionParams() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        return params;
    }

    /**
     * The response body as text, unzipped when the server sent it gzipped.
     */
    public static String interpretServerResponse(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        Header encoding = entity.getContentEncoding();
        // "contains" also matches "x-gzip"; only the first Content-Encoding header is looked at.
        if (encoding != null && encoding.getValue().contains("gzip")) {
            entity = new GzipDecompressingEntity(entity);
        }
        // UTF-8 applies only when the response names no charset.
        return EntityUtils.toString(entity, "UTF-8");
    }

    /**
     * Keeps the text in a file of the app's files folder (where the failed presence logs are
     * looked for again).
     */
    public static void saveToCacheFile(Context context, String name, String data) {
        // MODE_PRIVATE replaces any file of that name.
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "Could not save " + name, e);
        }
    }

    /**
     * The text saveToCacheFile kept under the name, null when there is none.
     */
    public static String getStringFromCacheFile(Context context, String name) {
        try (InputStream in = context.openFileInput(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A missing file and a failed read both give null.
            return null;
        }
    }

    /**
     * The title in the action bar's text colour.
     */
    public static CharSequence formatTitleText(Context context, CharSequence title) {
        if (title == null) {
            return null;
        }
        SpannableString text = new SpannableString(title);
        // Inclusive at both ends, so text added at either end also takes the colour.
        text.setSpan(new ForegroundColorSpan(ThemeManager.getActionBarTextColor(context)), 0, text.length(),
            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return text;
    }

    /**
     * "1, 2,3" gives {1, 2, 3}.
     */
    public static long[] convertStringToLongArray(String ids) {
        // A trailing comma is dropped, e.g. "1,2," gives {1, 2}; an empty string or empty part
        // throws NumberFormatException.
        String[] parts = ids.split(",");
        long[] values = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Long.parseLong(parts[i].trim());
        }
        return values;
    }

    /**
     * Opens the app, or its store page when it is not installed.
     */
    public static void launchExternalApp(Context context, String packageName) {
        // Null when the package is not installed or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // Needs an app that handles market links; otherwise startActivity throws
            // ActivityNotFoundException.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        context.startActivity(intent);
    }

    public static boolean hasBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no adapter and reads as off.
        return adapter != null && adapter.isEnabled();
    }

    public static boolean locationServicesEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location is enough.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean hasNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives false.
        return info != null && info.isConnected();
    }

    /**
     * Runs the task on the thread pool, so it does not wait behind the app's other tasks.
     */
    @SafeVarargs
    public static <P> void executeSafely(AsyncTask<P, ?, ?> task, P... params) {
        // The pool runs tasks in parallel, unlike the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Null for a null stream or one that is no image; closes the stream.
     */
    public static Bitmap decodeStream(InputStream in) {
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            // Closed even when decoding throws.
            closeStream(in);
        }
    }

    public static void closeStream(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "could not close a stream", e);
        }
    }

    /**
     * The body of a GET of the URL, null when it cannot be had.
     */
    public static InputStream download(String url) {
        try {
            // The host is rewritten by FestApiClient.toBuildHost first. Asking for the response
            // code connects; on success the caller owns the open stream and must close it.
            HttpURLConnection connection = (HttpURLConnection) new URL(FestApiClient.toBuildHost(url)).openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return connection.getInputStream();
            }
            // Any status other than 200, other 2xx ones too, gives null.
            connection.disconnect();
        } catch (IOException e) {
            Log.w(TAG, "could not download " + url, e);
        }
        return null;
    }

    /**
     * Bitmaps take half the memory on a low-RAM device.
     */
    public static Bitmap.Config getBitmapConfigBasedOnResourceStarvedMode() {
        ActivityManager manager = (ActivityManager) ContextHelper.getApplicationContext()
            .getSystemService(Context.ACTIVITY_SERVICE);
        // RGB_565 takes 2 bytes a pixel with no alpha, ARGB_8888 takes 4: a 1000×1000 bitmap is 2
        // MB against 4 MB.
        return manager.isLowRamDevice() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
    }

    public static BitmapFactory.Options getBitmapOptionsBasedOnResourceStarvedMode() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = getBitmapConfigBasedOnResourceStarvedMode();
        return options;
    }

    /**
     * Saves the bitmap as a JPEG in the device's pictures and returns its content Uri as text.
     */
    public static String addToMediaStore(Activity activity, Bitmap bitmap, int quality) throws IOException {
        // Empty values: the media store fills in the name and other fields itself.
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            // Quality runs from 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return uri.toString();
    }

    /**
     * A tapped notification handed to a screen already on top: its link (a deep link or web page)
     * is opened.
     */
    public static void handleNotification(Intent intent, Activity activity) {
        // Only VIEW intents with data open anything; others are ignored.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, intent.getData()));
        }
    }

    /**
     * Launches of a kind other than a notification; this build has none.
     */
    public static void handleSpecialLaunch(Intent intent, Activity activity) {
    }

    public static void showNoNetworkDialog(Context context) {
        new AlertDialog.Builder(context).setTitle(R.string.no_network_title).setMessage(R.string.no_network_message)
            .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * The weekday of a forecast's epoch (UTC seconds), in the festival's time zone.
     */
    public static String getDayOfWeekWeather(Long epoch, Activity activity) {
        return formatFestivalDate(epoch, "EEEE");
    }

    /**
     * The date of a forecast's epoch (UTC seconds), e.g. "July 10", in the festival's time zone.
     */
    public static String getReviewDateWeather(Long epoch, Activity activity) {
        return formatFestivalDate(epoch, "MMMM d");
    }

    private static String formatFestivalDate(long epochSeconds, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // A real UTC epoch shifted into the festival's zone, unlike the lineup formatters below,
        // which read UTC.
        format.setTimeZone(TimeZone.getTimeZone(PreferencesFactory.getActiveAppPreferences().getTimeZone()));
        return format.format(new Date(epochSeconds * 1000));
    }

    // Lineup: festival times (seconds, festival wall clock read as UTC) as text

    private static String format(long seconds, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // UTC, because festival times already hold the wall clock, e.g. 72000 gives "20:00".
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(seconds * 1000));
    }

    public static String getHhMm(long seconds) {
        return format(seconds, "HH:mm");
    }

    public static String getHhMmXM(long seconds) {
        // E.g. 72000 gives "8:00 PM", with the marker in the device's language.
        return format(seconds, "h:mm a");
    }

    public static String getHhMmXMNoSpace(long seconds) {
        // E.g. 72000 gives "8:00PM".
        return format(seconds, "h:mma");
    }

    public static String getDayOfWeek(long seconds) {
        return format(seconds, "EEEE");
    }

    public static String getAbbrDayOfWeek(long seconds) {
        return format(seconds, "EEE");
    }

    public static String getDateFormat(long seconds, String pattern) {
        return format(seconds, pattern);
    }

    public static String getDateFormat(long seconds) {
        // E.g. 0 gives "Jan 1".
        return format(seconds, "MMM d");
    }

    /**
     * Ids as the queries take them, e.g. "1,3".
     */
    public static String convertLongArrayListToString(List<Long> ids) {
        // An empty list gives "".
        return TextUtils.join(",", ids);
    }

    public static String convertLongArrayToString(long[] ids) {
        StringBuilder text = new StringBuilder();
        for (long id : ids) {
            // A comma before all but the first, e.g. {1, 3} gives "1,3"; an empty array gives "".
            text.append(text.length() == 0 ? "" : ",").append(id);
        }
        return text.toString();
    }

    /**
     * HTML content with every character past ASCII written as a character reference, so a web
     * view shows it whatever encoding it assumes.
     */
    public static String escapeHtmlContent(String html) {
        StringBuilder escaped = new StringBuilder();
        // Steps by code point, so a surrogate pair becomes one reference; "é" gives "&#233;".
        // Characters below 128, markup included, stay as they are.
        for (int i = 0; i < html.length(); i = html.offsetByCodePoints(i, 1)) {
            int codePoint = html.codePointAt(i);
            if (codePoint < 128) {
                escaped.append((char) codePoint);
            } else {
                escaped.append("&#").append(codePoint).append(';');
            }
        }
        return escaped.toString();
    }

    /**
     * Whether the app of the package is installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    public static int getPixelsForDp(Resources resources, int dp) {
        // Rounded to the nearest pixel, e.g. 10 dp at density 1.5 gives 15 px.
        return Math.round(dp * resources.getDisplayMetrics().density);
    }
}
