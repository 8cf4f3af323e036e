/*
 * Keeps one Citizen session per device in the private "citizen" preferences, under the keys Token,
 * UserId, Expiration, Anonymous and Permissions. initialize must run first: it stores the app id
 * and token that loginIfNeeded needs and registers a receiver for e-mail logins. loginIfNeeded
 * reuses an unexpired session or else creates an anonymous one on the Citizen service. The e-mail
 * receiver overwrites the same keys with the signed-in user's session, and the getters,
 * postPushToken and hasCitizenPermission read what those two writers left.
 */
package com.bridania.master.citizen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridania.citizen.models.TokenResponse;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The session of the device's user with the Citizen user service (GlobalPreferences' CitizenHost):
 * an anonymous sign-in per device, its token and the permissions the service grants the app.
 */
public class CitizenManager {

    private static final String TAG = CitizenManager.class.getSimpleName();

    /**
     * Null until initialize runs; loginIfNeeded reports an error while it is null or empty.
     */
    private static String sAppId;
    private static String sAppToken;
    private static BroadcastReceiver sEmailLoginReceiver;

    public interface OnCompleteListener {
        void onComplete();

        void onError();
    }

    /**
     * Runs onInitialized synchronously on the caller's thread, after the app id and token are
     * stored and the receiver is in place.
     */
    public static void initialize(String appId, String appToken, String deviceId, Runnable onInitialized) {
        sAppId = appId;
        sAppToken = appToken;
        listenForEmailLogin();
        onInitialized.run();
    }

    /**
     * Keeps the session of a sign-in on the Citizen e-mail login page (CitizenLoginFragment).
     */
    private static synchronized void listenForEmailLogin() {
        // The null check, under the class lock, keeps the receiver registered at most once per
        // process.
        if (sEmailLoginReceiver == null) {
            sEmailLoginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Permissions is not written here, so after an e-mail login
                    // hasCitizenPermission still answers from whatever list was stored before.
                    TokenResponse token = (TokenResponse) intent.getSerializableExtra("token_response");
                    session().edit().putString("Token", token.getToken())
                            .putString("UserId", token.getCitizenUserId())
                            .putLong("Expiration", token.getExpiration())
                            .putBoolean("Anonymous", token.isAnonymous())
                            .apply();
                }
            };
            LocalBroadcastManager.getInstance(ContextHelper.getApplicationContext())
                    .registerReceiver(sEmailLoginReceiver, new IntentFilter("login_with_email_success"));
        }
    }

    /**
     * Signs in when there is no session yet or it has expired; the listener hears on the main thread.
     */
    public static void loginIfNeeded(OnCompleteListener listener) {
        // A session counts only while its Expiration is after now. A stored value of 1,000 with
        // now at 2,000 signs in again, and a missing Expiration reads as 0, so it signs in too.
        if (getUserToken() != null && session().getLong("Expiration", 0) > System.currentTimeMillis()) {
            listener.onComplete();
            return;
        }
        if (sAppId == null || sAppId.isEmpty()) {
            listener.onError();
            return;
        }
        // JSONObject.quote escapes the id, so an id abc gives the body {"deviceId":"abc"}.
        String device = "{\"deviceId\":" + JSONObject.quote(getDeviceId()) + "}";
        FestApiClient.getInstance().getService()
                .createCitizenSession(citizenUrl("apps/" + sAppId + "/sessions"), sAppToken, device)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    JSONObject json = new JSONObject(body);
                    // All five fields go into one editor and one apply, so readers see the new
                    // session as a whole.
                    session().edit().putString("Token", json.getString("token"))
                            .putString("UserId", json.getString("userId"))
                            .putLong("Expiration", json.getLong("expiration"))
                            .putBoolean("Anonymous", json.getBoolean("anonymous"))
                            .putString("Permissions", json.getJSONArray("permissions").toString())
                            .apply();
                    listener.onComplete();
                }, error -> {
                    Log.w(TAG, "Citizen sign-in failed", error);
                    listener.onError();
                });
    }

    /**
     * Hands the push registration token to the user's Citizen account, once.
     */
    public static void postPushToken(String pushToken) {
        // Does nothing without a session token or a push token, so it is meant to be called after
        // loginIfNeeded has completed.
        if (pushToken == null || pushToken.isEmpty() || getUserToken() == null) {
            return;
        }
        // The reply is handled on the io thread. A non-2xx response sets the posted flag to false,
        // while a network failure is only logged and leaves the flag as it was.
        FestApiClient.getInstance().getService()
                .postCitizenPushToken(citizenUrl("users/" + getCitizenUserId() + "/push-token"),
                        "Bearer " + getUserToken(), pushToken)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> PreferencesFactory.getActiveAppPreferences()
                                .setPostedPushTokenToCitizen(response.isSuccessful()),
                        error -> Log.w(TAG, "could not post the push token", error));
    }

    public static boolean hasCitizenPermission(String permission) {
        try {
            // A missing key reads as an empty array, so every permission is false before the first
            // anonymous sign-in. Matching is exact and case-sensitive.
            JSONArray permissions = new JSONArray(session().getString("Permissions", "[]"));
            for (int i = 0; i < permissions.length(); i++) {
                if (permission.equals(permissions.getString(i))) {
                    return true;
                }
            }
        } catch (org.json.JSONException e) {
            Log.w(TAG, "bad stored permissions", e);
        }
        return false;
    }

    public static String getUserToken() {
        return session().getString("Token", null);
    }

    public static String getCitizenUserId() {
        return session().getString("UserId", null);
    }

    public static String getExpirationTime() {
        // Returned as text, "0" when no session is stored; Citizen.getExpiration parses it back to
        // a long.
        return String.valueOf(session().getLong("Expiration", 0));
    }

    public static boolean isUserAnonymous() {
        // With no session stored, the user counts as anonymous.
        return session().getBoolean("Anonymous", true);
    }

    public static String getDeviceId() {
        return PreferencesFactory.getGlobalPreferences().getDeviceId();
    }

    private static String citizenUrl(String path) {
        // Joins host and path with one slash: host h and path apps/5/sessions give
        // h/apps/5/sessions.
        return PreferencesFactory.getGlobalPreferences().getCitizenHost() + "/" + path;
    }

    private static SharedPreferences session() {
        return ContextHelper.getApplicationContext().getSharedPreferences("citizen", Context.MODE_PRIVATE);
    }
}
