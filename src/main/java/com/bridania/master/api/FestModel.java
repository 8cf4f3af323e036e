package com.bridania.master.api;

/**
 * A model that the content server hands out one by one (a deep link or a push names it).
 */
public interface FestModel {

    /**
     * fetchAndSaveItem hands back only models that implement this. For any other model it passes
     * null.
     */
    String getTableName();

    String getModelName();
}
