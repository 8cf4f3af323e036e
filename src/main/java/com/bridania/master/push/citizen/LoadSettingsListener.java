/*
 * Bridges login and loading for LiveChatPushTagSelectionFragment. Passed to
 * CitizenManager.loginIfNeeded, it fetches the user's push settings once login completes and
 * routes the result to the fragment's onLoadResponse, onLoadError and onLoadFinished. The
 * subscription is added to the fragment's disposables so that the fragment's onDestroy cancels it.
 * A failed login skips the request and shows the fetch error.
 */
package com.bridania.master.push.citizen;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.LanguageUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

final class LoadSettingsListener implements CitizenManager.OnCompleteListener {
    final LiveChatPushTagSelectionFragment fragment;

    LoadSettingsListener(LiveChatPushTagSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onComplete() {
        // Keeps saving disabled and the spinner visible until onLoadFinished runs.
        this.fragment.showLoading();
        String apiEndpoint = "getPushSettings";
        String baseUrl = PreferencesFactory.getActiveAppPreferences().getLiveChatPushBaseUrl();
        String url = baseUrl + apiEndpoint
                + "?app_id=" + PreferencesFactory.getGlobalPreferences().getActiveAppId()
                + "&lang=" + LanguageUtils.getBestMatchLanguage();

            // The token is read here, after login has completed. Results are delivered on the main
            // thread because the fragment's handlers update views.
            Disposable loadPushSettings = FestApiClient
                    .getInstance().getService()
                    .getLiveChatPushSettings(url, CitizenManager.getUserToken())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> this.fragment.onLoadFinished())
                    .subscribe((response) -> this.fragment.onLoadResponse(response), (e) -> this.fragment.onLoadError(e));
            this.fragment.disposables.add(loadPushSettings);
    }

    @Override
    public final void onError() {
        // Hides the spinner before opening the dialog whose button closes the activity.
        this.fragment.showContent();
        this.fragment.showFetchError();
    }
}
