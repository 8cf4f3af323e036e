package com.bridania.master.lineup.stage;

import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.List;

/**
 * The stages of a stage list.
 */
public class StageDataSet implements DataSet {
    /**
     * StageAdapter reads this list directly, so it must be set before an adapter uses it.
     */
    public List<Stage> stageList;
}
