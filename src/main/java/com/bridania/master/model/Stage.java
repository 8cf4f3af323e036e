/*
 * Models festival stages and offers two ways to fetch them. getStageMap reads the whole table
 * straight from the app database on each call, while getStagesFromStageIds asks ModelCore for each
 * id and so shares its cache. The nested loader registers parsers for every column, including
 * order, map pin category and map ids. loadModel, however, fills only id, name, bio, image,
 * coordinates and preferred map. getTableName and getModelName answer FestModel from the loader
 * and from a fixed name.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.api.FestModel;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.TableModelLoader;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A stage of the festival, in the Stages table; StageOrder is its place in the lists.
 */
public class Stage extends Model implements FestModel {

    public static final String KEY_TABLE_NAME = "Stages";
    public static final String KEY_ID = "StageId";
    public static final String KEY_NAME = "StageName";
    public static final String KEY_ORDER = "StageOrder";
    public static final String KEY_BIO = "StageBio";
    public static final String KEY_BIG_IMAGE_URL = "BigImageUrl";
    public static final String KEY_LAT = "Lat";
    public static final String KEY_LONG = "Long";
    public static final String KEY_MAP_PIN_CATEGORY_ID = "MapPinCategoryId";
    public static final String KEY_PREFERRED_MAP_ID = "PreferredMapId";
    public static final String KEY_MAP_IDS = "MapIds";

    public static final StageLoader LOADER = new StageLoader();

    private long mId;
    private String mName;
    private String mBio;
    private String mBigImageUrl;
    private double mLat;
    private double mLong;
    private long mPreferredMapId;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.STAGE;
    }

    public String getName() {
        return mName;
    }

    public String getBio() {
        return mBio;
    }

    public String getBigImageUrl() {
        return mBigImageUrl;
    }

    public LatLng getLatLng() {
        // Builds a new LatLng on each call from the stored coordinates.
        return new LatLng(mLat, mLong);
    }

    public long getPreferredMapId() {
        return mPreferredMapId;
    }

    /**
     * Every stage of the active app by id.
     */
    public static HashMap<Long, Stage> getStageMap() {
        HashMap<Long, Stage> stages = new HashMap<>();
        // Bypasses ModelCore's cache, so these are fresh objects, not the ones requestModel hands
        // out. Since the id is the primary key, no entry overwrites another.
        for (Stage stage : LOADER.<Stage>loadModels(DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM " + KEY_TABLE_NAME))) {
            stages.put(stage.mId, stage);
        }
        return stages;
    }

    /**
     * The stages of the given ids, in that order; ids without a stage are left out.
     */
    public static List<Stage> getStagesFromStageIds(List<Long> stageIds) {
        List<Stage> stages = new ArrayList<>();
        for (long stageId : stageIds) {
            // requestModel returns the cached stage when there is one; otherwise it loads the
            // stage and caches the result, even a null. A missing id therefore stays null until
            // purgeCache or a persist clears the cache. A repeated id adds the same stage twice.
            Stage stage = (Stage) ModelCore.getCore().requestModel(ModelType.STAGE, stageId);
            if (stage != null) {
                stages.add(stage);
            }
        }
        return stages;
    }

    public static class StageLoader extends TableModelLoader {

        private StageLoader() {
            super(KEY_TABLE_NAME, KEY_ID, ModelType.STAGE);
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
            // Order is stored in the table only; loadModel does not read it.
            putParserHelper(KEY_ORDER, new JsonLongParser(KEY_ORDER));
            putParserHelper(KEY_BIO, new JsonStringParser(KEY_BIO));
            putParserHelper(KEY_BIG_IMAGE_URL, new JsonStringParser(KEY_BIG_IMAGE_URL));
            putParserHelper(KEY_LAT, new JsonDoubleParser(KEY_LAT));
            putParserHelper(KEY_LONG, new JsonDoubleParser(KEY_LONG));
            putParserHelper(KEY_MAP_PIN_CATEGORY_ID, new JsonLongParser(KEY_MAP_PIN_CATEGORY_ID));
            putParserHelper(KEY_PREFERRED_MAP_ID, new JsonLongParser(KEY_PREFERRED_MAP_ID));
            // Map ids arrive as a JSON array of longs; the column they go to is TEXT, not INTEGER.
            putParserHelper(KEY_MAP_IDS, new JsonLongArrayParser(KEY_MAP_IDS));
        }

        @Override
        public Stage loadModel(Cursor cursor) {
            Stage stage = new Stage();
            stage.mId = readLong(cursor, KEY_ID);
            stage.mName = readString(cursor, KEY_NAME);
            stage.mBio = readString(cursor, KEY_BIO);
            stage.mBigImageUrl = readString(cursor, KEY_BIG_IMAGE_URL);
            stage.mLat = readDouble(cursor, KEY_LAT);
            stage.mLong = readDouble(cursor, KEY_LONG);
            stage.mPreferredMapId = readLong(cursor, KEY_PREFERRED_MAP_ID);
            return stage;
        }

        @Override
        public String getSqlCreateString() {
            // Column types follow the parsers: longs are INTEGER, doubles REAL, and strings and
            // the id array TEXT.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_NAME + " TEXT," + KEY_ORDER + " INTEGER," + KEY_BIO + " TEXT,"
                    + KEY_BIG_IMAGE_URL + " TEXT," + KEY_LAT + " REAL," + KEY_LONG + " REAL,"
                    + KEY_MAP_PIN_CATEGORY_ID + " INTEGER," + KEY_PREFERRED_MAP_ID + " INTEGER,"
                    + KEY_MAP_IDS + " TEXT)";
        }
    }

    @Override
    public String getTableName() {
        // Defers to the loader, which was built with KEY_TABLE_NAME, so the name is defined in one
        // place.
        return LOADER.getTableName();
    }

    @Override
    public String getModelName() {
        // A fixed lower-case name for this model kind.
        return "stage";
    }
}
