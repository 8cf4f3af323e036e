package com.bridania.master.facebook;

import com.bridania.master.preferences.PreferencesFactory;

/**
 * Stand-in for the Facebook SDK's access token and Graph API (a sign-in service this build cannot
 * reach): the session is the one FacebookFragment's stand-in keeps in the active app's social
 * preferences, and the Graph API answers no e-mail.
 */
public class FacebookUtil {

    public interface RetrieveEmailCallback {
        void onComplete(String email);

        void onError(Exception e);
    }

    /**
     * The signed-in user's token, null when signed out.
     */
    public static String getAccessToken() {
        // Non-null exactly when the active app's social preferences say Facebook is signed in.
        // Callers can test only for null, since the text returned is a fixed value.
        return PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn() ? "facebook-stand-in" : null;
    }

    /**
     * This always reports through onError and never calls onComplete, whatever the token, so
     * callers must treat the error as the normal outcome.
     */
    public static void retrieveFacebookUserEmail(String accessToken, RetrieveEmailCallback callback) {
        callback.onError(new UnsupportedOperationException("no Facebook Graph API in this build"));
    }
}
