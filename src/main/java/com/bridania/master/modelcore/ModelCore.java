package com.bridania.master.modelcore;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.bridania.master.database.Database;
import com.bridania.master.model.MasterModelLoader;
import com.bridania.master.modelcore.dataset.DataSet;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads models and data sets for the screens, keeping what it loaded until purgeCache, and stores
 * the content of downloaded packages.
 */
public class ModelCore {

    private static final String TAG = ModelCore.class.getSimpleName();
    private static final String IS_REMOVED = "IsRemoved";

    private static ModelCore sCore;

    private final MasterModelLoader mLoader = new MasterModelLoader();
    /**
     * Models by type, then by id. A null is kept for an id without a row.
     */
    private final HashMap<Model.ModelType, HashMap<Long, Model>> mModels = new HashMap<>();
    private final HashMap<String, DataSet> mDataSets = new HashMap<>();
    /**
     * One thread, so data set loads run one at a time in request order, and each sees the set the
     * one before it stored.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ModelCore getCore() {
        if (sCore == null) {
            sCore = new ModelCore();
        }
        return sCore;
    }

    /**
     * Locks sCore as the instance methods do, so a purge never runs in the middle of a cache
     * update. A core is never created here.
     */
    public static synchronized void purgeCache() {
        if (sCore != null) {
            synchronized (sCore) {
                sCore.mModels.clear();
                sCore.mDataSets.clear();
            }
        }
    }

    public Model requestModel(Model.ModelType modelType, long id) {
        return requestModel(modelType, id, true);
    }

    /**
     * Returns the model with the given id, null when there is none; useCache false always reads
     * the database.
     */
    public Model requestModel(Model.ModelType modelType, long id, boolean useCache) {
        // The lookup and the load take the lock separately, so the database read runs without it.
        // Two threads missing the same id both load it, and the later put wins.
        synchronized (this) {
            HashMap<Long, Model> models = mModels.get(modelType);
            // containsKey rather than a null check, so a cached null for a missing row is returned
            // without another read.
            if (useCache && models != null && models.containsKey(id)) {
                return models.get(id);
            }
        }
        Model model = mLoader.loadModel(modelType, id);
        synchronized (this) {
            HashMap<Long, Model> models = mModels.get(modelType);
            if (models == null) {
                models = new HashMap<>();
                mModels.put(modelType, models);
            }
            models.put(id, model);
        }
        return model;
    }

    /**
     * Loads the data set off the main thread (reload when one was loaded under the same key) and
     * hands it to onReady on the main thread.
     */
    public void requestDataSet(final String key, final DataSet.DataSetLoader loader) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DataSet previous;
                synchronized (ModelCore.this) {
                    previous = mDataSets.get(key);
                }
                // After purgeCache or a write, there is no previous set, so the set is loaded from
                // scratch.
                final DataSet dataSet = previous == null ? loader.load() : loader.reload(previous);
                synchronized (ModelCore.this) {
                    mDataSets.put(key, dataSet);
                }
                // Posted after the set is stored, so a request made from onReady finds it as
                // previous.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loader.onReady(dataSet);
                    }
                });
            }
        });
    }

    /**
     * Updates the row with the same id, or inserts it when there is none, so columns the values
     * leave out keep their local state.
     */
    public void persistData(Database database, String table, String idColumn, ContentValues values) {
        String id = values.getAsString(idColumn);
        // A row without an id is always inserted. update returning 0 means no row had that id.
        if (id == null || database.update(table, values, idColumn + "=?", new String[]{id}) == 0) {
            database.insert(table, values);
        }
        // Every write clears all cached models and data sets, so later requests read the database
        // again. Within persistPackage this happens once per row.
        synchronized (this) {
            mModels.clear();
            mDataSets.clear();
        }
    }

    /**
     * Stores a package: a JSON object whose keys are subpackage names and whose values are arrays
     * of rows keyed by column name. Rows flagged IsRemoved are deleted; unknown subpackages are
     * skipped.
     */
    public void persistPackage(JsonReader reader, Database database) throws IOException {
        // setTransactionSuccessful is reached only when the whole object has been read, so on an
        // IOException endTransaction runs without it.
        database.beginTransaction();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                ModelLoader loader = mLoader.getSpecificLoader(reader.nextName());
                if (loader == null) {
                    // skipValue skips the whole array of an unknown subpackage, so the next call
                    // to nextName finds the following key.
                    reader.skipValue();
                    continue;
                }
                reader.beginArray();
                while (reader.hasNext()) {
                    ContentValues values = loader.parseModel(reader, loader, database);
                    // A row without IsRemoved gives null and is stored, not deleted.
                    Boolean removed = values.getAsBoolean(IS_REMOVED);
                    if (removed != null && removed) {
                        // Deletes by the id in the row; an id with no row deletes nothing.
                        database.delete(loader.getTableName(), loader.getIdColumnName() + "=?",
                                new String[]{values.getAsString(loader.getIdColumnName())});
                    } else {
                        persistData(database, loader.getTableName(), loader.getIdColumnName(), values);
                    }
                }
                reader.endArray();
            }
            reader.endObject();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
