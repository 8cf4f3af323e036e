package com.bridania.master.proximity.models;

import org.json.JSONObject;

public class Reaction extends ProximityBaseModel {

    public static Reaction fromJson(JSONObject json) {
        Reaction reaction = new Reaction();
        reaction.id = json.optLong("id");
        return reaction;
    }
}
