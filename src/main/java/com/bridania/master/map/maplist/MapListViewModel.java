package com.bridania.master.map.maplist;

import androidx.lifecycle.ViewModel;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Map;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class MapListViewModel extends ViewModel {

    /**
     * The maps of the comma-separated ids, in that order; without ids, every top map (one that is
     * no other map's level) in its sort order.
     */
    public Single<List<Map>> getMapsList(String ids) {
        // Nothing is queried until subscription.
        return Single.fromCallable(() -> {
            // Null, empty and blank ids all fall back to the top maps.
            if (ids == null || ids.trim().isEmpty()) {
                // IFNULL lets maps with no parent set count as top maps too.
                return Map.LOADER.<Map>loadModels(DatabaseFactory.getAppDatabase().rawQuery(
                        "SELECT * FROM Maps WHERE IFNULL(ParentMapId, 0) = 0 ORDER BY SortOrder"));
            }
            List<Map> maps = new ArrayList<>();
            for (String id : ids.split(",")) {
                // An id with no model is skipped; a non-numeric or empty entry, as in "1,,2",
                // throws and fails the Single.
                Map map = (Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, Long.parseLong(id.trim()));
                if (map != null) {
                    maps.add(map);
                }
            }
            return maps;
        });
    }
}
