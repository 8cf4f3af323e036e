/*
 * Turns the JSON rows of a downloaded package into ContentValues for one table, and turns cursor
 * rows back into models. Each loader registers, per JSON key, a parser helper bound to one column;
 * parseModel walks a single object and hands each known key to its helper, so helpers must be
 * registered before any parsing. Subclasses supply the table name, id column, create statement,
 * subpackages and the per-row loadModel, which loadModels calls once for each cursor row. The
 * static read helpers give loadModel a default of 0, null or false for absent columns and SQL
 * NULLs.
 */
package com.bridania.master.modelcore;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import org.json.JSONArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Base of every model loader: maps the JSON keys of a package row onto table columns through its
 * parser helpers, and reads models back from cursors.
 */
public abstract class ModelLoader {

    private static final String TAG = ModelLoader.class.getSimpleName();

    /**
     * Filled through putParserHelper and read only by parseModel; a key with no entry here is
     * skipped when parsing.
     */
    private final HashMap<String, JsonParserHelper> mParserHelpers = new HashMap<>();

    public abstract String getIdColumnName();

    public abstract Model.ModelType getModelType();

    public abstract Collection<String> getSupportedSubpackages();

    public abstract String getSqlCreateString();

    public abstract String getTableName();

    public abstract Model loadModel(Cursor cursor);

    /**
     * This base returns null; a loader that overrides it provides the map.
     */
    public HashMap<String, HashMap<String, String>> getTableHashMap() {
        return null;
    }

    /**
     * The loader that handles the given subpackage; a single-table loader handles its own.
     */
    public ModelLoader getSpecificLoader(String name) {
        // For example, a loader listing ["stages"] returns itself for "stages" and null for
        // "artists", so callers must handle null for any subpackage it does not list.
        return getSupportedSubpackages().contains(name) ? this : null;
    }

    public Model loadModel(Model.ModelType modelType, long id) {
        // The base has no lookup by type and id; only a loader that overrides this can serve such
        // requests.
        throw new UnsupportedOperationException();
    }

    /**
     * Loads a model from every row of the cursor, then closes it.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> loadModels(Cursor cursor) {
        List<T> models = new ArrayList<>();
        try {
            // moveToNext starts from the cursor's current position, so a fresh cursor at -1 yields
            // every row, while one already moved forward skips the rows before it.
            while (cursor.moveToNext()) {
                // The cast is unchecked because of erasure: a model that is not a T fails with
                // ClassCastException only where the caller uses that element.
                models.add((T) loadModel(cursor));
            }
        } finally {
            // Runs even when loadModel throws, so callers never close the cursor themselves and
            // must not use it afterwards.
            cursor.close();
        }
        return models;
    }

    protected void putParserHelper(String jsonKey, JsonParserHelper helper) {
        // Registering again under the same key replaces the earlier helper.
        mParserHelpers.put(jsonKey, helper);
    }

    /**
     * Reads one JSON object of a package into the columns of the given loader; keys without a
     * parser helper are skipped.
     */
    public ContentValues parseModel(JsonReader reader, ModelLoader loader, Database database) throws IOException {
        ContentValues values = new ContentValues();
        // The reader must sit at the start of an object; after endObject it sits on whatever
        // follows, so a caller can loop over an array of rows.
        reader.beginObject();
        while (reader.hasNext()) {
            // Helpers are taken from the given loader, not from this one, so one loader can fill
            // the columns of another.
            JsonParserHelper helper = loader.mParserHelpers.get(reader.nextName());
            // Unknown keys are skipped whole, nested objects and arrays included; a JSON null for
            // a known key must still be consumed with skipValue.
            if (helper == null || reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                if (helper != null) {
                    // Stores an explicit NULL so the column is cleared rather than left out; for
                    // example {"name": null} yields name=NULL.
                    values.putNull(helper.mColumn);
                }
            } else {
                // If a key appears twice in one object, the later value replaces the earlier one
                // in the ContentValues.
                helper.parse(reader, values);
            }
        }
        reader.endObject();
        return values;
    }

    protected static long readLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A column absent from the cursor (index -1) and an SQL NULL both give 0, so 0 cannot tell
        // absent from a stored zero.
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    protected static int readInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    protected static double readDouble(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getDouble(index);
    }

    protected static String readString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // Unlike the numeric readers, absence here gives null.
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    protected static boolean readBoolean(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // Booleans are stored as integers: 0 gives false and any other number true, so 2 reads as
        // true.
        return index >= 0 && !cursor.isNull(index) && cursor.getInt(index) != 0;
    }

    /**
     * Reads one JSON value into the column it was registered for.
     */
    public abstract static class JsonParserHelper {
        protected final String mColumn;

        public JsonParserHelper(String column) {
            mColumn = column;
        }

        public abstract void parse(JsonReader reader, ContentValues values) throws IOException;
    }

    public static class JsonLongParser extends JsonParserHelper {
        public JsonLongParser(String column) {
            super(column);
        }

        @Override
        public void parse(JsonReader reader, ContentValues values) throws IOException {
            // JSON booleans become 1 or 0; numbers go through nextDouble and the cast drops any
            // fraction toward zero, so 3.9 becomes 3 and -3.9 becomes -3.
            if (reader.peek() == JsonToken.BOOLEAN) {
                values.put(mColumn, reader.nextBoolean() ? 1L : 0L);
            } else {
                values.put(mColumn, (long) reader.nextDouble());
            }
        }
    }

    public static class JsonDoubleParser extends JsonParserHelper {
        public JsonDoubleParser(String column) {
            super(column);
        }

        @Override
        public void parse(JsonReader reader, ContentValues values) throws IOException {
            values.put(mColumn, reader.nextDouble());
        }
    }

    public static class JsonStringParser extends JsonParserHelper {
        public JsonStringParser(String column) {
            super(column);
        }

        @Override
        public void parse(JsonReader reader, ContentValues values) throws IOException {
            // true becomes the text "true"; nextString also accepts a number and returns its text,
            // so 12 is stored as "12".
            if (reader.peek() == JsonToken.BOOLEAN) {
                values.put(mColumn, String.valueOf(reader.nextBoolean()));
            } else {
                values.put(mColumn, reader.nextString());
            }
        }
    }

    public static class JsonBooleanParser extends JsonParserHelper {
        public JsonBooleanParser(String column) {
            super(column);
        }

        @Override
        public void parse(JsonReader reader, ContentValues values) throws IOException {
            // A numeric flag is true unless it is 0, so 1 gives true; any other token must be a
            // boolean.
            if (reader.peek() == JsonToken.NUMBER) {
                values.put(mColumn, reader.nextInt() != 0);
            } else {
                values.put(mColumn, reader.nextBoolean());
            }
        }
    }

    /**
     * Stores a JSON array of numbers as its JSON text, the form json_each reads.
     */
    public static class JsonLongArrayParser extends JsonParserHelper {
        public JsonLongArrayParser(String column) {
            super(column);
        }

        @Override
        public void parse(JsonReader reader, ContentValues values) throws IOException {
            JSONArray array = new JSONArray();
            reader.beginArray();
            while (reader.hasNext()) {
                // Each element must be numeric and is cast as in JsonLongParser, so [1, 2.7] is
                // stored as "[1,2]".
                array.put((long) reader.nextDouble());
            }
            reader.endArray();
            values.put(mColumn, array.toString());
        }
    }
}
