package com.bridania.master.soundcloud;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether each artist's SoundCloud user has tracks, for this run of the app.
 */
public class SoundcloudDiscoverCache {

    /**
     * Lives as long as the process, keyed by the user URL exactly as given.
     */
    private static final Map<String, Boolean> sHasTracks = new HashMap<>();

    public static boolean hasArtistTracksBeenChecked(String userUrl) {
        return sHasTracks.containsKey(userUrl);
    }

    public static void putArtist(String userUrl, boolean hasTracks) {
        sHasTracks.put(userUrl, hasTracks);
    }

    public static boolean doesArtistHaveTracks(String userUrl) {
        // An unchecked URL reads as false, like one without tracks; hasArtistTracksBeenChecked
        // tells the two apart.
        return Boolean.TRUE.equals(sHasTracks.get(userUrl));
    }
}
