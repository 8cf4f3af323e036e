/*
 * Shows the live-chat push notification categories the server returns, lets the user toggle them
 * in a list, and sends the enabled ids back. Loading starts in onViewCreated:
 * CitizenManager.loginIfNeeded runs first, and its LoadSettingsListener issues the fetch, whose
 * results land in onLoadResponse, onLoadError and onLoadFinished here. Saving posts
 * {"notifications":[ids]}; a successful response closes the activity, and any failure opens a
 * retry dialog that resends the current selection. Each request is added to the shared
 * disposables, which onDestroy disposes, and showLoading and showContent bracket each request by
 * disabling the save button and showing the progress bar.
 */
package com.bridania.master.push.citizen;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.push.citizen.models.CitizenPushNotification;
import com.bridania.master.util.LanguageUtils;
import com.bridania.master.view.FestButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

public class LiveChatPushTagSelectionFragment extends BaseFragment {

    public static final String TAG = "LiveChatPushTagSelectionFragment";
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private FestButton saveButton;
    /**
     * Package-private so LoadSettingsListener can register its fetch here. It is created in
     * onCreateView, before onViewCreated can start any request, and disposed in onDestroy.
     */
    CompositeDisposable disposables;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        disposables = new CompositeDisposable();
        return  inflater.inflate(R.layout.livechat_push_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.progress_bar);
        recyclerView = view.findViewById(R.id.push_settings_recycler_view);
        saveButton = view.findViewById(R.id.push_tag_save_btn);
        // Stays disabled until a request finishes and showContent enables it.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(v -> {

            showLoading();

            // The adapter is the one onLoadResponse installed, and its items carry the switch
            // states the user changed.
            CitizenPushSettingAdapter adapter = (CitizenPushSettingAdapter) recyclerView.getAdapter();
            ArrayList<CitizenPushNotification> pushNotificationList = adapter.getItems();

            JSONObject json = new JSONObject();
            JSONArray pushIdList = new JSONArray();
            // Only enabled items are sent: items with ids 3 (on), 5 (off) and 8 (on) give
            // {"notifications":[3,8]}. With nothing enabled the array is empty.
            for (CitizenPushNotification pushNotification : pushNotificationList) {
                if (pushNotification.isEnabled()) {
                    pushIdList.put(pushNotification.getId());
                }
            }
            try {
                json.put("notifications", pushIdList);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String apiEndpoint = "setPushSettings";
            String baseUrl = PreferencesFactory.getActiveAppPreferences().getLiveChatPushBaseUrl();
            // The base URL is joined directly to the endpoint, so it has to supply any trailing
            // slash; a base ending in "/push/" gives ".../push/setPushSettings?app_id=<active
            // app>&lang=<best language>".
            String url = baseUrl + apiEndpoint
                    + "?app_id=" + PreferencesFactory.getGlobalPreferences().getActiveAppId()
                    + "&lang=" + LanguageUtils.getBestMatchLanguage();

                // Runs the POST on a new thread and delivers results on the main thread, because
                // the callbacks touch views and dialogs. doFinally calls onSaveFinished after
                // either outcome, which hides the progress bar and enables saving again.
                Disposable updatePushSettings = FestApiClient
                        .getInstance()
                        .getService()
                        .updateLiveChatPushSettings(url, CitizenManager.getUserToken(),json.toString())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(this::onSaveFinished)
                        .subscribe(this::onSaveResponse, this::onSaveError);
                disposables.add(updatePushSettings);
        });
        // The loading state is shown before login so the button cannot be pressed while nothing is
        // loaded; from here the listener drives the fetch.
        this.showLoading();
        CitizenManager.loginIfNeeded(new LoadSettingsListener(this));
    }

    /**
     * The dialog is non-cancelable and its only button closes the activity, so a failed load ends
     * on this dialog rather than on an empty list.
     */
    final void showFetchError() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.livechat_notifications_error_title));
        builder.setMessage(getString(R.string.livechat_notifications_error_fetch_message))
            .setPositiveButton(getString(R.string.livechat_okay), (dialog, which) -> finishActivity());

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shown after a failed save. Retry rebuilds the payload from the adapter's current items and
     * repeats the same request with the same callbacks, so another failure reopens this dialog.
     * Cancel only closes it, leaving the list editable and the button as onSaveFinished left it.
     */
    private void showRetryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.livechat_notifications_error_title));
        builder.setMessage(getString(R.string.livechat_notifications_error_fetch_message));
        builder.setPositiveButton(getString(R.string.timeline_retry), (dialog, which) -> {


            showLoading();

            CitizenPushSettingAdapter adapter = (CitizenPushSettingAdapter) recyclerView.getAdapter();
            ArrayList<CitizenPushNotification> pushNotificationList = adapter.getItems();

            JSONObject json = new JSONObject();
            JSONArray pushIdList = new JSONArray();
            for (CitizenPushNotification pushNotification : pushNotificationList) {
                if (pushNotification.isEnabled()) {
                    pushIdList.put(pushNotification.getId());
                }
            }
            try {
                json.put("notifications", pushIdList);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String apiEndpoint = "setPushSettings";
            String baseUrl = PreferencesFactory.getActiveAppPreferences().getLiveChatPushBaseUrl();
            String url = baseUrl + apiEndpoint
                    + "?app_id=" + PreferencesFactory.getGlobalPreferences().getActiveAppId()
                    + "&lang=" + LanguageUtils.getBestMatchLanguage();

            Disposable updatePushSettings = FestApiClient
                    .getInstance()
                    .getService()
                    .updateLiveChatPushSettings(url, CitizenManager.getUserToken(),json.toString())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(this::onSaveFinished)
                    .subscribe(this::onSaveResponse, this::onSaveError);
            disposables.add(updatePushSettings);
        });
        builder.setNegativeButton(getString(R.string.camera_cancel), (dialog, which) -> {
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Disposing cancels any pending fetch or save, so their callbacks do not reach this fragment's
     * views after it is destroyed.
     */
    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * Reached through doFinally after the fetch succeeds or fails, so the spinner is hidden even
     * when showFetchError has opened its dialog.
     */
    void onLoadFinished() throws Exception {
        this.showContent();
    }

    /**
     * The service returns the body as a String holding JSON with a "push_notifications" array; a
     * missing key or a malformed body makes the JSON calls throw. Non-2xx responses go to the
     * fetch error dialog instead.
     */
    void onLoadResponse(Response response) throws Exception {
        if (response.isSuccessful()) {
            String body = (String) response.body();
            JSONObject json = new JSONObject(body);
            JSONArray pushArray = json.getJSONArray("push_notifications");

            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the element type that erasure would drop, so
            // Gson builds CitizenPushNotification objects. Gson's default List implementation is
            // ArrayList, which the assignment below relies on.
            Type pushNotificationListType = new TypeToken<List<CitizenPushNotification>>(){}.getType();
            ArrayList<CitizenPushNotification> pushNotifications = gson.fromJson(pushArray.toString(), pushNotificationListType);
            CitizenPushSettingAdapter adapter = new CitizenPushSettingAdapter(pushNotifications);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        } else {
            this.showFetchError();
        }
    }

    void onLoadError(Throwable throwable) throws Exception {
        this.showFetchError();
    }

    private void onSaveFinished() throws Exception {
        this.showContent();
    }

    /**
     * A 2xx response closes the screen; any other status offers a retry.
     */
    private void onSaveResponse(Response response) throws Exception {
        if (response.isSuccessful()) {
            this.finishActivity();
        } else {
            this.showRetryDialog();
        }
    }

    private void onSaveError(Throwable throwable) throws Exception {
        this.showRetryDialog();
    }

    /**
     * getActivity returns null when the fragment is not attached, and the finish call is skipped
     * in that case.
     */
    private void finishActivity() {
        if (this.getActivity() != null) {
            this.getActivity().finish();
        }
    }

    /**
     * Enables saving and hides the spinner; called when a fetch or a save ends.
     */
    final void showContent() {
        this.saveButton.setEnabled(true);
        this.progressBar.setVisibility(View.GONE);
    }

    final void showLoading() {
        this.saveButton.setEnabled(false);
        this.progressBar.setVisibility(View.VISIBLE);
    }
}
