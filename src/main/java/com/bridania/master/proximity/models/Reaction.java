package com.bridania.master.proximity.models;

import org.json.JSONObject;

/**
 * What the app does when a rule fires: show a message, which the presence server may replace
 * with a live one.
 */
public class Reaction extends ProximityBaseModel {
    public String message;

    public static Reaction fromJson(JSONObject json) {
        Reaction reaction = new Reaction();
        reaction.readJson(json);
        // A missing message reads as an empty string, which then becomes the notification text.
        reaction.message = json.optString("message");
        return reaction;
    }
}
