package com.bridania.master.proximity.models;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A rule, group or reaction of the presence configuration.
 */
public abstract class ProximityBaseModel {
    public long id;
    public String name;

    protected void readJson(JSONObject json) {
        // A missing id reads as 0 and a missing name as an empty string.
        id = json.optLong("id");
        name = json.optString("name");
    }

    /**
     * This model's entry in a presence log: its id, the time it fired and, when known, where.
     */
    public JSONObject createReport(Location location) {
        JSONObject report = new JSONObject();
        try {
            report.put("id", id);
            // The time the report is built, in milliseconds since the epoch.
            report.put("timestamp", System.currentTimeMillis());
            if (location != null) {
                report.put("latitude", location.getLatitude());
                report.put("longitude", location.getLongitude());
            }
        } catch (JSONException e) {
            // put only throws for a non-finite double, such as a NaN coordinate.
            throw new IllegalStateException(e);
        }
        return report;
    }
}
