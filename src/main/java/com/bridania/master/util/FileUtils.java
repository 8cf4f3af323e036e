/*
 * Reads and writes bitmaps as files in the app's private files directory, addressed by a path
 * relative to it, and deletes files by absolute path.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmaps kept in the app's files directory, by path relative to it.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Null when there is no such file.
     */
    public static Bitmap readBitmapFromFile(Context context, String relativePath) {
        // Also returns null when the file exists but is not a decodable image.
        return BitmapFactory.decodeFile(new File(context.getFilesDir(), relativePath).getPath());
    }

    public static void writeBitmapToFile(Context context, String relativePath, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), relativePath))) {
            // PNG is lossless, so the quality of 100 has no effect. A failed write, such as one
            // into a subfolder that does not exist, is only logged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.w(TAG, "could not write " + relativePath, e);
        }
    }

    public static void deleteFile(String absolutePath) {
        // The boolean from delete is dropped, so a file that is already gone passes silently.
        new File(absolutePath).delete();
    }
}
