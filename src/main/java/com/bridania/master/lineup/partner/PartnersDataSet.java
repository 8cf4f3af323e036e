/*
 * Loads the partners whose ids are given into a data set, in one query.
 */
package com.bridania.master.lineup.partner;

import com.bridania.master.database.Database;
import com.bridania.master.model.Partners;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.List;

/**
 * The partners of a partner list.
 */
public class PartnersDataSet implements DataSet {

    public List<Partners> partnerList;

    /**
     * The partners of the ids, read from the database.
     */
    public static PartnersDataSet make(List<Long> partnerIds, Database database) {
        PartnersDataSet dataSet = new PartnersDataSet();
        // The ids go in as one parameter: List.toString gives e.g. "[3, 7]", which SQLite's
        // json_each reads as a JSON array, so partners 3 and 7 match; an empty list gives "[]" and
        // no rows.
        dataSet.partnerList = Partners.LOADER.loadModels(database.rawQuery("SELECT * FROM " + Partners.KEY_TABLE_NAME
                + " WHERE " + Partners.KEY_ID + " IN (SELECT value FROM json_each(?))", new String[]{partnerIds.toString()}));
        return dataSet;
    }
}
