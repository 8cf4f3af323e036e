/*
 * Adapts the Spotify SDK player to FestAudioPlayer, keeping one SDK player, the current track URI
 * and a listener shared by every method. initializePlayer builds the player from the stored user
 * token and client id, or just logs in again when a player already exists. Once the SDK reports it
 * ready, this object registers for playback and connection events and tells the listener. Track
 * end, lost permission and login failure then become listener calls. The playing flag is set with
 * setIsPlaying as soon as a command is sent, not when the SDK confirms it, and destroy resets
 * everything so a later initializePlayer builds a new player.
 */
package com.bridania.master.radio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.spotify.sdk.android.player.Config;
import com.spotify.sdk.android.player.ConnectionStateCallback;
import com.spotify.sdk.android.player.Connectivity;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerEvent;
import com.spotify.sdk.android.player.Spotify;
import com.spotify.sdk.android.player.SpotifyPlayer;

public class SpotifyAudioPlayer extends FestAudioPlayer implements ConnectionStateCallback, Player.NotificationCallback {

    /**
     * Null until initializePlayer creates it, and again after destroy or an initialization error.
     */
    private SpotifyPlayer player;
    private AudioPlayerListener listener;
    /**
     * An empty URI means no track has been started; play uses this to choose between starting a
     * track and toggling pause.
     */
    private String currentUri = "";
    /**
     * Application context, kept so the error strings can be read in callbacks.
     */
    private Context context;

    public static final int REQUEST_CODE = 1138;

    @Override
    public void initializePlayer(final Context activity, final AudioPlayerListener listener) {
        this.context = activity.getApplicationContext();
        this.listener = listener;

        String token = PreferencesFactory.getFestUserPreferences().getSpotifyToken();
        String spotifyApiKey = PreferencesFactory.getActiveAppPreferences().getSpotifyClientId();

        // Creates the player once; with an existing player the token is only sent again through
        // login. If no client id is set and no player exists, there is no player to log in.
        if(player == null && spotifyApiKey != null) {
            // The Config takes the caller's context, while only the application context is kept in
            // the field.
            Config playerConfig = new Config(activity, token, spotifyApiKey);
            player = Spotify.getPlayer(playerConfig, this, new SpotifyPlayer.InitializationObserver() {
                @Override
                public void onInitialized(SpotifyPlayer spotifyPlayer) {
                    // A player destroyed before it was ready is no longer this one.
                    if (spotifyPlayer != player) return;
                    // The current network state is sent to the SDK as soon as it is ready; errors
                    // from that call are ignored.
                    Connectivity connectivity = getNetworkConnectivity(activity);
                    player.setConnectivityStatus(new Player.OperationCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(com.spotify.sdk.android.player.Error error) {
                        }
                    }, connectivity);
                    // Registered only after initialization, so playback and connection events
                    // reach this object from then on.
                    player.addNotificationCallback(SpotifyAudioPlayer.this);
                    player.addConnectionStateCallback(SpotifyAudioPlayer.this);
                    SpotifyAudioPlayer.this.listener.onInitialized();
                }

                @Override
                public void onError(Throwable throwable) {
                    // The player cannot be used: it is released and the listener hears of it.
                    Spotify.destroyPlayer(SpotifyAudioPlayer.this);
                    player = null;
                    if (SpotifyAudioPlayer.this.listener != null) {
                        // The listener is checked because destroy may have cleared it before the
                        // SDK reported the failure.
                        SpotifyAudioPlayer.this.listener.onPermissionError(context.getString(R.string.spotify_player_error_message));
                    }
                }
            });
        }else if(player != null){
            // With a player already built, only the token is sent again. A missing client id with
            // no player does nothing.
            player.login(token);
        }
    }

    @Override
    public void play(String url) {
        if (player == null) return;
        // The first call plays url from the start. Later calls ignore url and flip between pause
        // and resume, until destroy resets currentUri. For example, play("a") then play("b")
        // pauses track a.
        if(currentUri == null || currentUri.equals("")){
            currentUri = url;
            player.playUri(new Player.OperationCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(com.spotify.sdk.android.player.Error error) {
                    error.name();
                }
            }, currentUri, 0, 0);
            // Marked playing before the SDK confirms; a failed start does not clear the flag here.
            setIsPlaying(true);
        }else{
            if (isPlaying()) {
                pause();
            } else {
                resume();
            }
        }
    }

    @Override
    public void pause() {
        if (player == null) return;
        player.pause(new Player.OperationCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(com.spotify.sdk.android.player.Error error) {
                error.name();
            }
        });
        setIsPlaying(false);
    }

    @Override
    public void resume() {
        // Does nothing when already marked playing, so repeated resumes send only one command.
        if(!isPlaying()) {
            player.resume(new Player.OperationCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(com.spotify.sdk.android.player.Error error) {
                    error.name();
                }
            });
            setIsPlaying(true);
        }
    }

    @Override
    public void playTrack(String currentTrack) {
        // Unlike play, this always replaces the current track. An SDK error clears the playing
        // flag that was set at once below.
        currentUri = currentTrack;
        player.playUri(new Player.OperationCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(com.spotify.sdk.android.player.Error error) {
                error.name();
                setIsPlaying(false);
            }
        }, currentUri, 0, 0);
        setIsPlaying(true);
    }

    @Override
    public int getCurrentPosition() {
        if(player != null && player.getPlaybackState() != null) {
            // The SDK position is in milliseconds and is narrowed to int; with no player or state,
            // the position is 0.
            return (int) player.getPlaybackState().positionMs;
        } else {
            return 0;
        }
    }

    @Override
    public void updateTrackPosition(int position) {
        // Seeks only while the SDK reports the track playing; requests made while paused are
        // dropped.
        if(player != null && player.getPlaybackState() != null && player.getPlaybackState().isPlaying) {
            player.seekToPosition(new Player.OperationCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(com.spotify.sdk.android.player.Error error) {
                }
            }, position);
        }
    }

    @Override
    public long getPlayingTrackDuration() {
        // Returns 0 when no player, metadata or current track is available, so callers see an
        // unknown length as zero.
        if(player == null || player.getMetadata() == null || player.getMetadata().currentTrack == null) {
            return 0;
        } else {
            return player.getMetadata().currentTrack.durationMs;
        }
    }

    @Override
    public void destroy() {
        // With the listener null, later SDK callbacks such as login failure or song end are
        // dropped, since those handlers check for null. The reset URI makes the next play start a
        // new track.
        listener = null;
        setIsPlaying(false);
        currentUri = "";

        if(player != null) {
            Spotify.destroyPlayer(this);
            player = null;
        }
    }

    // Maps the active network to a Spotify connectivity state, OFFLINE when not connected
    static Connectivity getNetworkConnectivity(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            // The Android network type is mapped by the SDK. No network, or one that is not
            // connected, gives OFFLINE.
            return Connectivity.fromNetworkType(activeNetworkInfo.getType());
        }
        return Connectivity.OFFLINE;
    }

    @Override
    public void raiseVolume() {

    }

    @Override
    public void lowerVolume() {

    }

    @Override
    public void onLoggedIn() {

    }

    @Override
    public void onLoggedOut() {

    }

    @Override
    public void onLoginFailed(com.spotify.sdk.android.player.Error error) {
        if(listener != null){
            listener.onLoginError();
        }
    }

    @Override
    public void onTemporaryError() {

    }

    @Override
    public void onConnectionMessage(String s) {

    }

    @Override
    public void onPlaybackEvent(PlayerEvent playerEvent) {
        // Events are matched by enum name. Audio delivery done means the track ended, and lost
        // permission is reported with a message from resources.
        if (playerEvent.name().equals(PlayerEvent.kSpPlaybackNotifyAudioDeliveryDone.name())) {
            if(listener != null){
                listener.onSongEnd();
            }
        }else if(playerEvent.name().equals(PlayerEvent.kSpPlaybackNotifyLostPermission.name())){
            if(listener != null){
                listener.onPermissionError(context.getString(R.string.spotify_permission_error_message));
            }
        }
    }

    @Override
    public void onPlaybackError(com.spotify.sdk.android.player.Error error) {

    }
}
