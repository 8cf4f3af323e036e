package com.bridania.master;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.ModelCore;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The sample festival's data (stubs/data/&lt;appId&gt;/&lt;Subpackage&gt;.json) for tests.
 */
public final class SampleData {

    private SampleData() {
    }

    /**
     * Stores the app's sample package in its app database, as a download does, and returns that database.
     */
    public static Database load(int appId) throws IOException {
        StringBuilder json = new StringBuilder();
        // Files starting with "settings" are skipped. listFiles gives no fixed order, so the key
        // order in the JSON can vary.
        for (File file : new File("stubs/data/" + appId).listFiles((dir, name) -> name.endsWith(".json") && !name.startsWith("settings"))) {
            // Each file name without ".json" becomes a key and its content the value. For example,
            // News.json and Events.json give {"News":<News.json>,"Events":<Events.json>}.
            json.append(json.length() == 0 ? "{\"" : ",\"").append(file.getName().replace(".json", "")).append("\":")
                    .append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        return persist(appId, json.append('}').toString());
    }

    /**
     * Stores a package given as JSON text in the app's database.
     */
    public static Database persist(int appId, String json) throws IOException {
        Database database = DatabaseFactory.getAppDatabase(appId);
        ModelCore.getCore().persistPackage(new JsonReader(new StringReader(json)), database);
        return database;
    }
}
