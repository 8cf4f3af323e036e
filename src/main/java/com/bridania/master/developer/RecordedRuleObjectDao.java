package com.bridania.master.developer;

import java.util.ArrayList;
import java.util.List;

/**
 * The fired rules of this run, for the developer screen.
 */
public class RecordedRuleObjectDao {
    /**
     * In memory only. The list is empty at each process start and this class only ever appends to
     * it.
     */
    private static final List<RecordedRuleObject> sItems = new ArrayList<>();

    public static synchronized void saveItem(RecordedRuleObject item) {
        sItems.add(item);
    }
}
