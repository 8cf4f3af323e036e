/*
 * Builds the event types a lineup screen can offer. It picks one of three queries from the
 * screen's filter and then resolves each returned id to a model through ModelCore. LineupFragment
 * and TourLineupViewModel both get their event types from this method.
 */
package com.bridania.master.lineup.lineup;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.EventType;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the event types a lineup can be filtered by: those its own event type filter lets through.
 */
public class EventTypeDataSetLoader {

    public static class EventTypeDataSet implements DataSet {
        public final List<EventType> eventTypes = new ArrayList<>();
    }

    private EventTypeDataSetLoader() {
    }

    public static EventTypeDataSet load(EventTypeFilteringManager filter) {
        Database database = DatabaseFactory.getAppDatabase();
        List<Long> ids;
        // No ids means every event type. An include filter passes its ids to a query for those
        // types, and an exclude filter passes them to a query for all other types, both as a
        // comma-joined string.
        if (!filter.isFiltering()) {
            ids = ModelQueries.getEventTypes(database);
        } else if (filter.isIncluding()) {
            ids = ModelQueries.getAllEventTypesWithEventTypes(database, filter.getIdListString());
        } else {
            ids = ModelQueries.getAllEventTypesNotWithEventTypes(database, filter.getIdListString());
        }
        EventTypeDataSet dataSet = new EventTypeDataSet();
        for (long id : ids) {
            dataSet.eventTypes.add((EventType) ModelCore.getCore().requestModel(Model.ModelType.EVENT_TYPE, id));
        }
        return dataSet;
    }
}
