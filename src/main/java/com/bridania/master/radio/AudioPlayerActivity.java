/*
 * Hosts the audio player screen and chooses which fragment fills the content frame from the
 * intent's "type" and "data" extras: an error screen when there is no network, a Spotify login
 * screen when the type is not 1 and no token is stored, and otherwise the player. After login, the
 * activity result stores the token and shows the player. When the player reports a failed Spotify
 * auth, the stored refresh token is exchanged for a new access token and the user profile is
 * loaded before the player is shown again. Failures go to an error fragment as code 400 or 403,
 * and pending requests are disposed on destroy.
 */
package com.bridania.master.radio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.SpotifyApiClient;
import com.bridania.master.radio.spotify.SpotifyLoginFragment;
import com.bridania.master.radio.spotify.SpotifyUtils;
import com.bridania.master.radio.spotify.model.RefreshResponse;
import com.bridania.master.radio.spotify.model.SpotifyUser;
import com.bridania.master.util.Utils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class AudioPlayerActivity extends BaseActivity implements AudioPlayerFragment.OnErrorListener, AudioPlayerFragment.SpotifyAuthFailedListener {
    public static final String TAG = AudioPlayerActivity.class.getSimpleName();

    private String contentData;
    /**
     * Type 1 is the only type that skips the Spotify token check.
     */
    private int contentType;
    /**
     * Holds the refresh subscriptions so onDestroy can cancel them.
     */
    private CompositeDisposable disposables;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player_activity);
        disposables = new CompositeDisposable();

        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is placed in the content frame.
        if (bundle != null) {
            contentType = bundle.getInt("type");
            contentData = bundle.getString("data");
            showAppropriateScreen();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A reused activity takes the new intent's extras and rebuilds the screen; getIntent still
        // returns the old intent.
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            contentType = bundle.getInt("type");
            contentData = bundle.getString("data");
            showAppropriateScreen();
        }
    }

    /*
    * Checks for Network and Spotify connectivity before showing audio player
    * */
    private void showAppropriateScreen() {
        // Code 400 stands for the network error screen here and for a failed refresh chain below.
        if (!Utils.hasNetwork(getApplicationContext())) {
            AudioPlayerActivity.this.onError(400);
            return;
        }

        if (contentType != 1) {
            if(PreferencesFactory.getFestUserPreferences().getSpotifyToken() == null) {
                showSpotifyLogin();
                return;
            }
        }

        showAudioPlayer();
    }

    public void showSpotifyLogin() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, new SpotifyLoginFragment());
        // Allowing state loss lets the swap happen after the state is saved, as with late
        // callbacks, at the cost of the transaction being lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    public void showAudioPlayer() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, AudioPlayerFragment.newInstance(contentType, contentData));
        transaction.commitAllowingStateLoss();
    }

    /**
     * Reruns the same network and token checks as the first display.
     */
    public void onClickRetry(View view) {
        showAppropriateScreen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The Spotify login result comes back under SpotifyAudioPlayer.REQUEST_CODE. Error
        // statuses other than 403 leave the current screen unchanged.
        if (requestCode == SpotifyAudioPlayer.REQUEST_CODE) {
            SpotifyUtils.setSpotifyToken(requestCode, resultCode, intent, new SpotifyApiClient.OnGetSpotifyUserInfoListener() {
                @Override
                public void onFinished() {
                    AudioPlayerActivity.this.showAudioPlayer();
                }

                @Override
                public void onError(int status) {
                    if (status == 403) {
                        FragmentTransaction transaction = AudioPlayerActivity.this.getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.content_frame, AudioErrorFragment.newInstance(403, contentType));
                        transaction.commitAllowingStateLoss();
                    }
                }
            });
        }
    }

    @Override
    public void onSpotifyAuthFailed() {
        refreshToken();
    }

    public void refreshToken() {
        int appID = PreferencesFactory.getActiveAppPreferences().getAppId();
        String refreshToken = PreferencesFactory.getFestUserPreferences().getSpotifyRefreshToken();

        // The requests run on a worker thread; both subscribe callbacks run on the main thread.
        Disposable disposable = FestApiClient.getInstance().getService()
                .getSpotifyRefreshToken("https://spotify-api.example/v1/" + appID + "/refresh", refreshToken)
                .subscribeOn(Schedulers.newThread())
                .flatMap(response -> {
                    // The refresh response is saved before the user request so the new tokens are
                    // stored even if that second call fails; an unsuccessful refresh becomes an
                    // error and reaches onSpotifyUserError.
                    if (response.isSuccessful()) {
                        RefreshResponse refreshResponse = response.body();
                        SpotifyUtils.saveRefreshResponse(refreshResponse);
                        return FestApiClient.getInstance().getService().getSpotifyUser("https://api.spotify.com/v1/me/", "Bearer " + refreshResponse.getAccessToken());
                    } else {
                        return Single.error(new Throwable());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSpotifyUserResponse, this::onSpotifyUserError);
        disposables.add(disposable);

    }

    /**
     * An unsuccessful profile response is shown as code 403, unlike failures in the chain, which
     * show 400.
     */
    private void onSpotifyUserResponse(Response response) throws Exception {
        if (response.isSuccessful()) {
            SpotifyUser spotifyUser = (SpotifyUser) response.body();
            SpotifyUtils.saveSpotifyUser(spotifyUser);
            showAudioPlayer();
        } else {
            AudioPlayerActivity.this.onError(403);
        }
    }

    /**
     * Every error in the chain, including a failed refresh, maps to code 400.
     */
    private void onSpotifyUserError(Throwable throwable) throws Exception {
        AudioPlayerActivity.this.onError(400);
    }

    @Override
    public void onError(int errorCode) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, AudioErrorFragment.newInstance(errorCode, contentType));
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        // Disposing first stops pending callbacks from replacing fragments on a destroyed
        // activity.
        disposables.dispose();
        super.onDestroy();
    }
}
