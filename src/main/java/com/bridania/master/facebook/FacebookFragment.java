package com.bridania.master.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bridania.master.preferences.PreferencesFactory;

/**
 * Headless fragment for the Facebook sign-in. Facebook cannot be reached from this build, so it
 * is a plain stand-in: its login screen signs in at once and closes, and the session is kept in the
 * active app's social preferences until logout.
 */
public class FacebookFragment extends Fragment {

    private static final String TAG = FacebookFragment.class.getSimpleName();
    /**
     * Matched in onActivityResult to pick out this login's result.
     */
    private static final int LOGIN_REQUEST = 1;

    private FacebookCallbackListener mListener;

    public interface FacebookCallbackListener {
        void onFinished();

        void onCanceled();

        void onError();
    }

    /**
     * Stand-in for Facebook's login screen: signs the user in and closes.
     */
    public static class LoginActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The flag is set before the result is returned, so the listener already sees the user
            // as logged in.
            PreferencesFactory.getActiveSocialPreferences().setFacebookLoggedIn(true);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Repeated calls find the existing fragment by tag and share it. commitAllowingStateLoss lets
     * the add go through even after the state was saved.
     */
    public static FacebookFragment getInstance(FragmentManager fragmentManager) {
        FacebookFragment fragment = (FacebookFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new FacebookFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * Without a listener, the login only changes the stored flag and no one is told.
     */
    public void login() {
        loginWithCallback(null);
    }

    public void loginWithCallback(FacebookCallbackListener listener) {
        // Each call replaces the listener, so only the latest one hears the result.
        mListener = listener;
        startActivityForResult(new Intent(getContext(), LoginActivity.class), LOGIN_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, or no listener, are ignored. Any result but RESULT_OK, such as
        // going back, counts as cancelled. onError is never called from this class.
        if (requestCode == LOGIN_REQUEST && mListener != null) {
            if (resultCode == Activity.RESULT_OK) {
                mListener.onFinished();
            } else {
                mListener.onCanceled();
            }
        }
    }

    public void logout() {
        // Only clears the flag. No listener is told.
        PreferencesFactory.getActiveSocialPreferences().setFacebookLoggedIn(false);
    }
}
