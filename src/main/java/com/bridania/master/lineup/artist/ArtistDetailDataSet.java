package com.bridania.master.lineup.artist;

import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An artist with the events its detail screen lists and the stages they are on.
 */
public class ArtistDetailDataSet implements DataSet {
    /**
     * All fields start null until the detail screen's loader fills them, so readers must allow for
     * null before that.
     */
    public Artist artist;
    public Map<Long, Stage> stageMap;
    public List<Event> eventList;
    public HashMap<Long, Event> eventMap;
}
