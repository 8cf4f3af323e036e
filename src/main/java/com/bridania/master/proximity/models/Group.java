/*
 * Holds a presence group with just the id and name its base class reads.
 */
package com.bridania.master.proximity.models;

import org.json.JSONObject;

public class Group extends ProximityBaseModel {

    public static Group fromJson(JSONObject json) {
        Group group = new Group();
        group.readJson(json);
        return group;
    }
}
