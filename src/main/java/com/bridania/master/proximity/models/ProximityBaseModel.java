package com.bridania.master.proximity.models;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A rule, group or reaction of the presence configuration. In this short form it carries its id
 * only; the proximity issue adds the rest.
 */
public abstract class ProximityBaseModel {
    public long id;

    /**
     * This model's entry in a presence log: its id and the time it fired.
     */
    public JSONObject createReport(Location location) {
        JSONObject report = new JSONObject();
        try {
            report.put("id", id);
            report.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return report;
    }
}
