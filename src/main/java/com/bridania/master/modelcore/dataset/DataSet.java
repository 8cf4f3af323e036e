package com.bridania.master.modelcore.dataset;

/**
 * A set of models loaded together for one screen.
 */
public interface DataSet {

    /**
     * Builds a data set off the main thread; onReady receives it on the main thread.
     */
    interface DataSetLoader {
        DataSet load();

        /**
         * Like load, but it is handed the set this loader built before.
         */
        DataSet reload(DataSet previouslyLoaded);

        void process(DataSet dataSet, Object data);

        void onReady(DataSet dataSet);
    }
}
