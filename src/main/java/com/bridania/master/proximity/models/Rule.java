/*
 * Builds a rule from its JSON: base id and name, the optional beacon object and the two id lists,
 * each turned into a long array.
 */
package com.bridania.master.proximity.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fires when the device comes near its beacon (UUID, optionally major and minor); it names its
 * groups and reactions by id.
 */
public class Rule extends ProximityBaseModel {
    public String uuid;
    public Integer major;
    public Integer minor;
    public long[] groupIds;
    public long[] reactionIds;

    public static Rule fromJson(JSONObject json) {
        Rule rule = new Rule();
        rule.readJson(json);
        JSONObject beacon = json.optJSONObject("beacon");
        if (beacon != null) {
            // A missing uuid gives null, and ProximityManager then watches no region for this
            // rule.
            rule.uuid = beacon.optString("uuid", null);
            // has() tells an absent value from 0: absent stays null and matches any value, while a
            // present value that isn't a number becomes 0.
            rule.major = beacon.has("major") ? beacon.optInt("major") : null;
            rule.minor = beacon.has("minor") ? beacon.optInt("minor") : null;
        }
        rule.groupIds = ids(json.optJSONArray("groups"));
        rule.reactionIds = ids(json.optJSONArray("reactions"));
        return rule;
    }

    private static long[] ids(JSONArray array) {
        // A missing list gives an empty array, so callers loop zero times; an unreadable element
        // becomes 0.
        long[] ids = new long[array == null ? 0 : array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.optLong(i);
        }
        return ids;
    }
}
