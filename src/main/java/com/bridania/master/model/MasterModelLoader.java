/*
 * Routes loading to per-type loaders. The constructor registers each model loader twice: once by
 * its model type, and once under every subpackage name it reports. getSpecificLoader looks a
 * loader up by name. loadModel(type, id) looks one up by type, picks a database, selects the row
 * with that id and hands the positioned cursor to that loader. The schema, parsing and cursor
 * members of the base class have no meaning for this aggregate, so they throw
 * UnsupportedOperationException.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

public class MasterModelLoader extends ModelLoader {

    /**
     * Maps each model type to its loader. A later loader with the same type replaces an earlier
     * one, because put overwrites.
     */
    private final java.util.Map<Model.ModelType, ModelLoader> mTypeMap;
    /**
     * Maps each subpackage name to its loader, built from each loader's getSupportedSubpackages.
     * If two loaders report the same name, the later one in array order wins.
     */
    private final java.util.Map<String, ModelLoader> mNameMap;

    private static final String TAG = MasterModelLoader.class.getSimpleName();

    public MasterModelLoader() {
        // The order of this array matters only where types or names collide, since the later entry
        // wins in both maps.
        ModelLoader[] loaders = {
                Artist.LOADER,
                Categories.LOADER,
                Event.LOADER,
                EventArtist.LOADER,
                EventType.LOADER,
                Faq.LOADER,
                FaqCategory.LOADER,
                FeaturedArtist.LOADER,
                FeaturedEvent.LOADER,
                FeaturedNews.LOADER,
                FeaturedMapPin.LOADER,
                Feed.LOADER,
                Filter.LOADER,
                FilterImageOverlays.LOADER,
                FoodType.LOADER,
                MapPinCategories.LOADER,
                MapPinItems.LOADER,
                MapPinSubTypes.LOADER,
                MapPinItemTypes.LOADER,
                MapPinTypes.LOADER,
                MenuItem.LOADER,
                News.LOADER,
                Parking.LOADER,
                ParkingTypes.LOADER,
                Partners.LOADER,
                POI.LOADER,
                RadioHistory.LOADER,
                ScheduleDay.LOADER,
                Sponsors.LOADER,
                Stage.LOADER,
                StageAddress.LOADER,
                SubTypes.LOADER,
                VendorFoodType.LOADER,
                VendorReview.LOADER,
                MapPinAddress.LOADER,
                Weathers.LOADER,
                PushTag.LOADER,
                EventAlert.LOADER,
                FacebookFriendLocation.LOADER,
                SavedPin.LOADER,
                Map.LOADER
        };

        mTypeMap = new HashMap<Model.ModelType, ModelLoader>();
        mNameMap = new HashMap<String, ModelLoader>();

        for (ModelLoader loader : loaders) {
            mTypeMap.put(loader.getModelType(), loader);

            for (String name : loader.getSupportedSubpackages()) {
                mNameMap.put(name, loader);
            }
        }
    }

    @Override
    public String getIdColumnName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Model.ModelType getModelType() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns null when no registered loader claims the name.
     */
    @Override
    public ModelLoader getSpecificLoader(String name) {
        return mNameMap.get(name);
    }

    @Override
    public Collection<String> getSupportedSubpackages() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getSqlCreateString() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getTableName() {
        throw new UnsupportedOperationException();
    }

    /**
     * Builds a parameterized query on the specific loader's table and id column. For example, NEWS
     * with id 42 becomes SELECT * FROM News WHERE NewsId= ? with "42" bound to the placeholder.
     * Returns the model built from the first matching row, or null when no row matches.
     */
    @Override
    public Model loadModel(Model.ModelType modelType, long id) {
        ModelLoader specificLoader = mTypeMap.get(modelType);

        String sql = "SELECT * FROM " +
                specificLoader.getTableName() +
                " WHERE " +
                specificLoader.getIdColumnName() +
                "= ?";

        Database db;

        // News and feed lookups read the global database only when the global app mode is
        // FEST_PROMOTER and the active app has master news enabled. Every other type or setting
        // reads the app database.
        final boolean useMasterAppDb =
            (modelType == Model.ModelType.NEWS || modelType == Model.ModelType.FEED) &&
                PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER &&
                PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled();

        if (useMasterAppDb) {
            db = DatabaseFactory.getGlobalDatabase();
        } else {
            db = DatabaseFactory.getAppDatabase();
        }

        Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(id)});

        try {
            // this is for debugging purposes.
            if (cursor.getCount() != 1) {
                StringBuilder msg = new StringBuilder();
                msg.append("ModelType: ").append(modelType);
            }

            // If several rows share the id, only the first is loaded.
            if (cursor.moveToFirst()) {
                return specificLoader.loadModel(cursor);
            }

        } finally {
            // The finally block closes the cursor both on the early return and when falling
            // through to null.
            cursor.close();
        }

        return null;
    }

    /**
     * Building from a cursor needs a concrete table layout. Callers must use the loader from
     * getSpecificLoader, or loadModel by type and id.
     */
    @Override
    public Model loadModel(Cursor cursor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ContentValues parseModel(JsonReader reader, ModelLoader loader,
            Database database) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public HashMap<String, HashMap<String, String>> getTableHashMap() {
        return null;
    }

}
