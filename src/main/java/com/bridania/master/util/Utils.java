package com.bridania.master.util;

import android.database.Cursor;

import com.bridania.master.model.ModelQueries;

import java.util.ArrayList;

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
}
