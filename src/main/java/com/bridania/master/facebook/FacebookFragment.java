package com.bridania.master.facebook;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bridania.master.preferences.PreferencesFactory;

/**
 * Headless fragment for the Facebook sign-in. Facebook cannot be reached from this build, so it
 * is a plain stand-in: signing in succeeds at once and is kept in the active app's social
 * preferences until logout.
 */
public class FacebookFragment extends Fragment {

    private static final String TAG = FacebookFragment.class.getSimpleName();

    public interface FacebookCallbackListener {
        void onFinished();

        void onCanceled();

        void onError();
    }

    public static FacebookFragment getInstance(FragmentManager fragmentManager) {
        FacebookFragment fragment = (FacebookFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new FacebookFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
        return fragment;
    }

    public void login() {
        PreferencesFactory.getActiveSocialPreferences().setFacebookLoggedIn(true);
    }

    public void loginWithCallback(FacebookCallbackListener listener) {
        login();
        listener.onFinished();
    }

    public void logout() {
        PreferencesFactory.getActiveSocialPreferences().setFacebookLoggedIn(false);
    }
}
