package com.bridania.master.lineup.event;

import com.bridania.master.model.Artist;
import com.bridania.master.model.EventCellData;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The rows of an event list and, where a screen shows them, the artists of each event by event id.
 */
public class EventsDataSet implements DataSet {
    public List<EventCellData> eventCellData = new ArrayList<>();
    /**
     * Null unless a screen fills it, while eventCellData starts as an empty list.
     */
    public Map<Long, List<Artist>> participantsMap;
}
