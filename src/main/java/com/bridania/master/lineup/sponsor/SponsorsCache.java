package com.bridania.master.lineup.sponsor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;

/**
 * The sponsors of the active app, shown in the rotating sponsor banners.
 */
public class SponsorsCache {

    private SponsorsCache() {
    }

    public static boolean hasSponsors() {
        // Reads the app database on every call; nothing is kept between calls.
        return !ModelQueries.getSponsors(DatabaseFactory.getAppDatabase()).isEmpty();
    }
}
