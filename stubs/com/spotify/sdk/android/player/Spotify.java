package com.spotify.sdk.android.player;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Spotify Player SDK's entry point (Spotify's streaming service cannot be reached
 * from this build): one stand-in player per owner.
 */
public class Spotify {

    private static final Map<Object, SpotifyPlayer> sPlayers = new HashMap<>();

    public static SpotifyPlayer getPlayer(Config config, Object owner, SpotifyPlayer.InitializationObserver observer) {
        SpotifyPlayer player = new SpotifyPlayer(config.oauthToken);
        sPlayers.put(owner, player);
        player.initialize(observer);
        return player;
    }

    public static void destroyPlayer(Object owner) {
        SpotifyPlayer player = sPlayers.remove(owner);
        if (player != null) {
            player.shutdown();
        }
    }
}
