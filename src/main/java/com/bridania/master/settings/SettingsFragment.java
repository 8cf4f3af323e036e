/*
 * Builds and drives the settings screen: it shows or hides rows from app preferences, citizen
 * permissions and login state, then routes taps to handlers for feedback mail, track reset, data
 * and map resets, Facebook and Spotify login, sharing toggles, temperature units, the survey and
 * schedule sync. onCreateView creates the view, the Facebook helper and the disposable container.
 * onViewCreated wires clicks, fixed visibility and the package broadcast listener. onResume looks
 * up the login buttons and share toggles, applies the auto-login argument and refreshes every
 * state-dependent row. Schedule sync is a loop: a login dialog targeted at this fragment returns
 * through onActivityResult to syncSchedule, whose failures open a retry dialog that returns to
 * onActivityResult again.
 */
package com.bridania.master.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.LaunchManager;
import com.bridania.master.ProgressSpinnerDialog;
import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.categories.CategoryListActivity;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.developer.DeveloperViewActivity;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.lineup.ScheduleUtils;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.packager.PackageBroadcastManager;
import com.bridania.master.packager.PackageService;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.push.citizen.LiveChatPushTagSelectionActivity;
import com.bridania.master.radio.spotify.SpotifyUtils;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.sync.DoStuffLoginDialogFragment;
import com.bridania.master.sync.SyncRetryDialogFragment;
import com.bridania.master.sync.UserPassDialogFragment;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.DeviceInfo;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestToggle;
import com.bridania.master.web.WebActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

/**
 * Acts as the click listener for the screen; onClick compares the tapped view's id against each
 * registered id and hands anything unmatched to the base fragment.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Argument read in onResume with a default of -1. AUTOLOGIN_FACEBOOK (1) starts a Facebook
     * login, AUTOLOGOUT_FACEBOOK (3) starts a logout, and AUTOLOGIN_RETURN (0) makes the host
     * activity finish on the next resume.
     */
    public static final String ARG_AUTOLOGIN_TYPE = "AUTO_LOGIN_TYPE";
    public static final int AUTOLOGIN_FACEBOOK = 1;
    public static final int AUTOLOGIN_RETURN = 0;
    public static final int AUTOLOGOUT_FACEBOOK = 3;

    /**
     * Made visible when an update, data reset or track reset starts; hidden again by the package
     * broadcast listener's onFinished.
     */
    private FrameLayout progressBar;
    private String aboutText;
    private String appNameText;
    private String toastText;
    private TextView versionText;
    private PackageBroadcastManager packageBroadcastManager;
    /**
     * Helper fragment through which every Facebook login and logout on this screen is made.
     */
    private FacebookFragment facebookFragment;

    /**
     * Looked up once in onViewCreated; onResume and updateScheduleSyncButton check these for null
     * before use.
     */
    private View scheduleSyncSection;
    private FestButton scheduleSyncButton;

    private View scheduleShareSection;
    private FestToggle scheduleShareToggle;

    private View locationShareSection;
    private FestToggle locationShareToggle;

    private View pushConfigSection;

    /**
     * Copy of ARG_AUTOLOGIN_TYPE as read on the latest resume; -1 when the argument is absent.
     */
    private int autoLoginType;

    /**
     * Long-press streak on the logo used by verifyBridaniaAccess: the press count and the time the
     * streak began.
     */
    private int longClickCount = 0;
    private long lastLongClickTime = 0;
    /**
     * Static, so it is shared by every instance of this fragment; written by
     * makeEmailGraphRequest's callback and cleared on logout in onClickFacebook.
     */
    private static String facebookEmail;

    private Button fbLoginButton;
    private Button spotifyLoginButton;
    private View fbCustomSection;

    /**
     * Holds the schedule sync subscriptions so onDestroy can cancel any still running.
     */
    private CompositeDisposable disposables;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public interface Callback {
        void onUserDataDeleted();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.settings_fragment, container, false);

        // Fetched with this fragment's fragment manager; later calls to login, logout and
        // loginWithCallback all go through this one reference.
        this.facebookFragment = FacebookFragment.getInstance(getFragmentManager());

        // Created with the view and disposed in onDestroy; syncSchedule adds each sync
        // subscription here.
        disposables = new CompositeDisposable();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each id goes through the base class helper; onClick below has a branch for every one
        // except the logo, whose plain tap falls to super.onClick. An id added here needs a
        // matching branch there.
        registerForClickListener(new int[]{R.id.settings_new_bridania_logo});
        registerForClickListener(new int[]{R.id.settings_new_send_feedback});
        registerForClickListener(new int[]{R.id.settings_reset_track_button});
        registerForClickListener(new int[]{R.id.settings_new_update_data});
        registerForClickListener(new int[]{R.id.settings_new_reset_update_data});
        registerForClickListener(new int[]{R.id.settings_new_reset_map_data});
        registerForClickListener(new int[]{R.id.settings_new_facebook_custom_login});
        registerForClickListener(new int[]{R.id.settings_push_button});
        registerForClickListener(new int[]{R.id.settings_citizen_push_button});
        registerForClickListener(new int[]{R.id.settings_new_location_share_toggle});
        registerForClickListener(new int[]{R.id.settings_new_schedule_share_toggle});
        registerForClickListener(new int[]{R.id.settings_schedule_syncing_button});
        registerForClickListener(new int[]{R.id.settings_spotify_login});
        registerForClickListener(new int[]{R.id.settings_tempature_button});
        registerForClickListener(new int[]{R.id.settings_app_survey});

        // Shared by the reset, update and broadcast-finished paths, so it is looked up before any
        // of them can run.
        progressBar = view.findViewById(R.id.progress_bar);

        // schedule sync setup
        scheduleSyncSection = view.findViewById(R.id.settings_schedule_syncing);
        scheduleSyncButton = view.findViewById(R.id.settings_schedule_syncing_button);

        // Label is the version string resource followed by name and code, for example name 2.1 and
        // code 40 give "<label>: 2.1 (40)".
        String version = DeviceInfo.getDeviceInfo().appVersion;
        int versionCode = DeviceInfo.getDeviceInfo().appVersionCode;
        versionText = view.findViewById(R.id.version_number_settings);
        versionText.setText(getResources().getString(R.string.version_settings) + ": " + version + " (" + versionCode + ")");

        //Spotify Setup
        String spotifyClientId = PreferencesFactory.getActiveAppPreferences().getSpotifyClientId();
        RelativeLayout spotifySetting = view.findViewById(R.id.settings_spotify);
        // The Spotify row is shown only for a client id that is non-null and non-empty.
        if (spotifyClientId != null && !spotifyClientId.isEmpty()) {
            spotifySetting.setVisibility(View.VISIBLE);
        } else {
            spotifySetting.setVisibility(View.GONE);
        }

        RelativeLayout appSurveyLayout = view.findViewById(R.id.survey_area);
        // Shown for any non-null survey URL, even an empty one. The citizen check further down can
        // only hide this row, so it must run after this line.
        appSurveyLayout.setVisibility(PreferencesFactory.getGlobalPreferences().getAppSurveyUrl() == null ? View.GONE : View.VISIBLE);


        //setup developer only click handler
        View logoClick = view.findViewById(R.id.settings_new_bridania_logo);
        // Haptic feedback is disabled so the long press gives no sign that anything happened.
        logoClick.setLongClickable(true);
        logoClick.setHapticFeedbackEnabled(false);
        logoClick.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The handler always returns true, which consumes the long press.
                return verifyBridaniaAccess();
            }
        });

        // the reset map option is only shown when enabled
        View devMapData = view.findViewById(R.id.settings_new_reset_map);
        // The reset-map row follows the showResetMap preference alone.
        if (!PreferencesFactory.getActiveAppPreferences().showResetMap()) {
            devMapData.setVisibility(View.GONE);
        } else {
            devMapData.setVisibility(View.VISIBLE);
        }

        // The listener is only registered between onResume and onPause. It returns early when the
        // fragment has no activity so it never touches a detached view.
        packageBroadcastManager = new PackageBroadcastManager(getContext(), new PackageBroadcastManager.PackageBroadcastListener() {
            @Override
            public void onFinished() {
                if (getActivity() == null) {
                    return;
                }

                progressBar.setVisibility(View.GONE);
            }
        });

        RelativeLayout resetTrackLayout = view.findViewById(R.id.settings_reset_track);

        // The reset-track row appears only when track scheduling is enabled for the active app.
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            resetTrackLayout.setVisibility(View.VISIBLE);
        } else {
            resetTrackLayout.setVisibility(View.GONE);
        }

        //if citizen app is enabled, toggle off "App Survey" if "SETTINGS_FEEDBACK_ENABLED" is turned off
        if (PreferencesFactory.getActiveAppPreferences().getCitizenAppToken() != null) {
            // A non-null citizen token means citizen permissions apply; these checks can hide the
            // feedback and support rows but never show them.
            if (!CitizenManager.hasCitizenPermission("SETTINGS_FEEDBACK_ENABLED")) {
                appSurveyLayout.setVisibility(View.GONE);
            }
        }

        // If citizen account is enabled and app support is not enabled, hide the view
        RelativeLayout appSupportLayout = view.findViewById(R.id.settings_app_support);
        if (PreferencesFactory.getActiveAppPreferences().getCitizenAppToken() != null) {
            if (!CitizenManager.hasCitizenPermission("SETTINGS_SUPPORT_ENABLED")) {
                appSupportLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counts long presses on the logo within 10 seconds of the first press in the streak; the
     * middle branch does not move lastLongClickTime, so the window is anchored at that first
     * press. Presses at 0, 4 and 9 seconds reach a count of 3 inside the 0 to 10 second window and
     * trigger the email check. Presses at 0, 4 and 11 seconds restart the streak at 11 with a
     * count of 1. When the check fails the count keeps rising and each further press inside the
     * window checks again. Always returns true.
     */
    public boolean verifyBridaniaAccess() {

        if (longClickCount <= 0) {
            lastLongClickTime = TimeUtils.getCurrentTimeMillis();
            longClickCount++;
        } else if (lastLongClickTime != 0 && TimeUtils.getCurrentTimeMillis() < lastLongClickTime + 10 * DateUtils.SECOND_IN_MILLIS) {
            longClickCount++;

            //if logged into facebook and within 10 seconds of last click, check for a developer e-mail
            if (longClickCount >= 3 && facebookEmail != null) {
                // Requires a Facebook login and an email containing one of the three markers plus
                // the domain fragment. A match resets the count, opens the developer screen and
                // finishes the host activity.
                if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn() && (facebookEmail.contains("alpha") || facebookEmail.contains("bravo") || facebookEmail.contains("delta")) && facebookEmail.contains("devteam.example")) {
                    longClickCount = 0;
                    startActivity(new Intent(getActivity(), DeveloperViewActivity.class));
                    getActivity().finish();
                }
            }
        } else {
            lastLongClickTime = TimeUtils.getCurrentTimeMillis();
            longClickCount = 1;
        }
        return true;
    }

    //makes the logged in email available for developer checks when the logo is long clicked
    public static void makeEmailGraphRequest(String accessToken) {
        // A null token does nothing. The email arrives asynchronously, so logo presses made before
        // the callback still see the previous value. An error leaves the previous value in place.
        if (accessToken != null) {
            FacebookUtil.retrieveFacebookUserEmail(accessToken, new FacebookUtil.RetrieveEmailCallback() {
                @Override public void onComplete(String email) {
                    facebookEmail = email;
                }

                @Override public void onError(Exception e) {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.settings_new_send_feedback) {
            onClickSendFeedback();
        } else if (v.getId() == R.id.settings_reset_track_button) {
            onClickResetTrack();
        } else if (v.getId() == R.id.settings_new_update_data) {
            onClickUpdate();
        } else if (v.getId() == R.id.settings_new_reset_update_data) {
            onClickResetData();
        } else if (v.getId() == R.id.settings_new_reset_map_data) {
            onClickResetMapData();
        } else if (v.getId() == R.id.settings_new_facebook_custom_login) {
            onClickFacebook();
        } else if (v.getId() == R.id.settings_push_button) {
            onClickPushConfig();
        } else if (v.getId() == R.id.settings_citizen_push_button) {
            onClickLiveChatPushSettings();
        } else if (v.getId() == R.id.settings_new_location_share_toggle) {
            onClickLocationShareToggle();
        } else if (v.getId() == R.id.settings_new_schedule_share_toggle) {
            onClickScheduleShareToggle();
        } else if (v.getId() == R.id.settings_schedule_syncing_button) {
            toggleScheduleSync();
        } else if (v.getId() == R.id.settings_spotify_login) {
            onClickSpotify();
        } else if (v.getId() == R.id.settings_tempature_button) {

            // Option index 1 is Celsius and 0 is Fahrenheit, matching the order of the items array
            // below.
            boolean useCelcius = PreferencesFactory.getGlobalPreferences().isWeatherCelsius();
            int checkedOption = useCelcius ? 1 : 0;

            final CharSequence[] items = {getResources().getString(R.string.weather_farenheit), getResources().getString(R.string.weather_celsius)};

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            // The choice is saved the moment an item is tapped, so OK (null listener) and cancel
            // both just close the dialog and keep whatever was last tapped.
            builder.setTitle(R.string.weather_metric)
                   .setPositiveButton(R.string.general_ok, null)
                   .setCancelable(true)
                   .setSingleChoiceItems(items, checkedOption, new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int selection) {
                           if (selection == 1) {
                               PreferencesFactory.getGlobalPreferences().setWeatherCelcius(true);
                           } else {
                               PreferencesFactory.getGlobalPreferences().setWeatherCelcius(false);
                           }

                       }
                   });

            // create and show the alert dialog
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (v.getId() == R.id.settings_app_survey) {
            onClickAppSurvey();
        } else {
            // Unmatched ids, including the plain tap on the logo, are left to the base fragment.
            super.onClick(v);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManagerVersion4.trackScreenView(this.getActivity(), getClass());

        // Paired with unRegisterReceiver in onPause.
        packageBroadcastManager.register();

        // These lookups must come before updateFacebookSection and the button updates, which use
        // these fields.
        fbLoginButton = getView().findViewById(R.id.settings_new_facebook_custom_login);
        fbCustomSection = getView().findViewById(R.id.settings_new_facebook_custom);
        spotifyLoginButton = getView().findViewById(R.id.settings_spotify_login);

        updateFacebookSection();

        updateFacebookButton();
        updateSpotifyButton();

        // finish() does not end this method: the rest of onResume still runs and updates the views
        // after any of these branches.
        this.autoLoginType = BundleChecker.getExtra(ARG_AUTOLOGIN_TYPE, -1, getArguments());
        if (autoLoginType == AUTOLOGIN_FACEBOOK && PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            getActivity().finish();
        } else if (autoLoginType == AUTOLOGOUT_FACEBOOK && !PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            getActivity().finish();
        } else if (autoLoginType == AUTOLOGIN_RETURN) {
            getActivity().finish();

        }

        setTitle(getString(R.string.settings_account_settings));

        // The argument is rewritten to AUTOLOGIN_RETURN before the login or logout starts, so when
        // the fragment resumes after the Facebook flow the AUTOLOGIN_RETURN branch above finishes
        // the activity instead of starting another login.
        if (autoLoginType == AUTOLOGIN_FACEBOOK || autoLoginType == AUTOLOGOUT_FACEBOOK) {
            getArguments().putInt(ARG_AUTOLOGIN_TYPE, AUTOLOGIN_RETURN);
            onClickFacebook();
        }

        //if citizen app is enabled, hide facebook custom login button if "FACEBOOK_ENABLED" is turned off
        if (PreferencesFactory.getActiveAppPreferences().getCitizenAppToken() != null) {
            // This runs after updateFacebookSection, so a missing citizen permission overrides the
            // visibility that method set.
            if (!CitizenManager.hasCitizenPermission("FACEBOOK_ENABLED")) {
                fbCustomSection.setVisibility(View.GONE);
            }
        }

        locationShareSection = getView().findViewById(R.id.settings_new_location_share);

        // Sharing rows are shown only when the matching manager reports the feature as available.
        if (LocationShareManager.isSharingLocationAvailable()) {
            locationShareSection.setVisibility(View.VISIBLE);
        } else {
            locationShareSection.setVisibility(View.GONE);
        }

        locationShareToggle = getView().findViewById(R.id.settings_new_location_share_toggle);

        scheduleShareSection = getView().findViewById(R.id.settings_new_schedule_share);

        if (ScheduleShareManager.getInstance().isSharingScheduleAvailable()) {
            scheduleShareSection.setVisibility(View.VISIBLE);
        } else {
            scheduleShareSection.setVisibility(View.GONE);
        }

        scheduleShareToggle = getView().findViewById(R.id.settings_new_schedule_share_toggle);

        // The sync row depends on the global sync flag; the null check covers a layout without
        // this row.
        if (scheduleSyncSection != null) {
            if (PreferencesFactory.getGlobalPreferences().isSyncMyScheduleEnabled()) {
                scheduleSyncSection.setVisibility(View.VISIBLE);
            } else {
                scheduleSyncSection.setVisibility(View.GONE);
            }
        }

        // With a citizen token the push row is shown when either push or location tracking is
        // permitted and hidden only when both are missing; without a token it follows
        // hasPushTagsEnabled.
        pushConfigSection = getView().findViewById(R.id.settings_configure_push);
        //hide PushNotification & Location Tracking section only if both citizen perms are disabled
        if (PreferencesFactory.getActiveAppPreferences().getCitizenAppToken() != null) {
            if (!CitizenManager.hasCitizenPermission("PUSH_NOTIFICATIONS_ENABLED") && !CitizenManager.hasCitizenPermission("LOCATION_TRACKING_ENABLED")) {
                pushConfigSection.setVisibility(View.GONE);
            } else {
                pushConfigSection.setVisibility(View.VISIBLE);
            }
        } else {
            if (!PreferencesFactory.getActiveAppPreferences().hasPushTagsEnabled()) {
                pushConfigSection.setVisibility(View.GONE);
            } else {
                pushConfigSection.setVisibility(View.VISIBLE);
            }
        }

        // Sharing needs Facebook, so both flags are forced off here before updateToggleStates
        // reads them, and the toggles then show off.
        if (!PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            LocationShareManager.setSharingLocation(false);
            ScheduleShareManager.getInstance().setSharingSchedule(false);
        }

        updateToggleStates();
        updateScheduleSyncButton();

    }

    @Override
    public void onPause() {
        // Stops broadcasts from reaching the listener while the fragment is not in the foreground.
        packageBroadcastManager.unRegisterReceiver();

        super.onPause();
    }

    /**
     * The toggles mirror each manager's stored state rather than their own tapped state, so a tap
     * that changes nothing leaves them unchanged.
     */
    private void updateToggleStates() {
        locationShareToggle.setChecked(LocationShareManager.isSharingLocation());
        scheduleShareToggle.setChecked(ScheduleShareManager.getInstance().isSharingSchedule());
    }

    /**
     * When logged in the stored flag is flipped and the toggles refreshed; otherwise the tap
     * starts the Facebook flow and the flag stays as it was.
     */
    protected void onClickScheduleShareToggle() {
        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            ScheduleShareManager.getInstance().setSharingSchedule(!ScheduleShareManager.getInstance().isSharingSchedule());
            updateToggleStates();
        } else {
            onClickFacebook();
        }
                // Analytics
        Bundle params = new Bundle();
        params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
        params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_share_schedule_with_friends));
        // Read after the change, so the event reports the new state, or the unchanged state when
        // no login was present.
        String event = ScheduleShareManager.getInstance().isSharingSchedule() ? getString(R.string.analytics_event_on) : getString(R.string.analytics_event_off);
        AnalyticsManagerVersion4.trackEvent(getContext(), event, params);
    }

    protected void onClickLocationShareToggle() {

        // The location path can stop at a permission request, in which case the state is unchanged
        // and the event below reports that unchanged state.
        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            toggleLocationSharing();
        } else {
            onClickFacebook();
        }
                // Analytics
        Bundle params = new Bundle();
        params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
        params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_share_location_with_friends));
        String event = LocationShareManager.isSharingLocation() ? getString(R.string.analytics_event_on) : getString(R.string.analytics_event_off);
        AnalyticsManagerVersion4.trackEvent(getContext(), event, params);
    }

    /**
     * While logged in, a tap logs out by clearing the flag and stored credentials, with no
     * analytics event. Otherwise it logs a login event and opens the NOVA username and password
     * dialog or the other login dialog; both return to onActivityResult.
     */
    private void toggleScheduleSync() {
        if (PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
            PreferencesFactory.getActiveAppPreferences().setSyncLoggedIn(false);
            PreferencesFactory.getActiveAppPreferences().setSyncUsername(null);
            PreferencesFactory.getActiveAppPreferences().setSyncPassword(null);
            updateScheduleSyncButton();
        } else {
            Bundle params = new Bundle();
            params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_schedule_sync));
            String event = getString(R.string.analytics_event_login);
            AnalyticsManagerVersion4.trackEvent(getContext(), event, params);
            GlobalPreferences.SyncMode mode = PreferencesFactory.getGlobalPreferences().getSyncMode();
            if (mode == GlobalPreferences.SyncMode.NOVA) {
                showUserPassDialog();
            } else {
                showDoStuffLoginDialog();
            }
        }
    }

    public void updateScheduleSyncButton() {
        // Does nothing when the view lookup found no button.
        if (scheduleSyncButton != null) {
            if (PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
                scheduleSyncButton.setText(getString(R.string.general_log_out));
            } else {
                scheduleSyncButton.setText(getString(R.string.general_log_in));
            }
        }
    }

    private void toggleLocationSharing() {
        // Without location permission the toggle is not applied; onRequestPermissionsResult calls
        // this method again once permission is granted.
        if (PermissionsManager.isLocationPermissionGranted(getActivity())) {
            LocationShareManager.toggleLocationSharing();
            updateToggleStates();
        } else {
            requestLocationPermission();
        }
    }

    private void requestLocationPermission() {
        if (!PermissionsManager.isLocationPermissionGranted(getActivity())) {
            // Request code 123 is the one matched in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        }
    }

    protected void onClickPushConfig() {
        Intent push = new Intent(getActivity(), LaunchManager.getPushTagSelectionActivityClass(getActivity()));
        // Passes whether the proximity framework is enabled to the push tag screen under the
        // on_site_mode key.
        push.putExtra("on_site_mode", ProximityManager.hasProximityFrameworkEnabled());
        startActivity(push);
    }

    /**
     * Launch Citizen Live Chat Push Settings Activity
     */
    protected void onClickLiveChatPushSettings() {
        Intent push = new Intent(getActivity(), LiveChatPushTagSelectionActivity.class);
        startActivity(push);
    }


    public void onClickSendFeedback() {

        // Collects device and app details that are appended below a separator in the mail body.
        DeviceInfo device = DeviceInfo.getDeviceInfo();
        String appVersion = device.appVersion;
        String appPackage = device.packageName;
        String appDeviceId = PreferencesFactory.getGlobalPreferences().getDeviceId();

        String addInfo;
        // For example Android 13 on a given device yields lines such as "Android Version: 13" and
        // "Device ID: ..." under the dashed line.
        addInfo = "\n\n--------------------" +
                "\nAndroid Version: " + device.androidVersion +
                "\nDevice: " + device.androidDevice +
                "\nDevice ID: " + appDeviceId +
                "\nApp: " + appPackage +
                "\nApp Version: " + appVersion;

        try {
            aboutText = getString(R.string.homescreen_about_the);
            appNameText = getString(R.string.homescreen_android_app);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{PreferencesFactory.getGlobalPreferences().getFeedbackEmailAddress()});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, aboutText + " " + PreferencesFactory.getGlobalPreferences().getFestivalName() + " " + appNameText);
            emailIntent.putExtra(Intent.EXTRA_TEXT, addInfo);
            emailIntent.setType("plain/text");
            // Looks for a mail app whose package ends in .gm or whose activity name contains
            // gmail, lower-cased with Locale.US so the device locale cannot change the comparison.
            List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(emailIntent, 0);
            ResolveInfo bestMatch = null;
            for (ResolveInfo info : matches) {
                // The loop does not break, so when several apps match, the last one wins.
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase(Locale.US).contains("gmail"))
                    bestMatch = info;
            }
            // With no match the intent stays implicit and the system picks the handler.
            if (bestMatch != null)
                emailIntent.setClassName(bestMatch.activityInfo.packageName, bestMatch.activityInfo.name);
            startActivity(emailIntent);
        } catch (Exception e) {
            toastText = getString(R.string.toast_app_not_found);
            Toast.makeText(getActivity(), toastText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On confirm this clears the onboarding flag and restarts at the category list in a new task.
     * CLEAR_TASK removes the current activity stack, and NO_HISTORY keeps the list out of history
     * once the user leaves it.
     */
    public void onClickResetTrack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.settings_update_track));
        builder.setMessage(getString(R.string.settings_reset_track_message));
        builder.setNegativeButton(getString(R.string.general_no), new DialogInterface.OnClickListener() {
            // The empty listener only dismisses the dialog.
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setPositiveButton(getString(R.string.settings_reset_track_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                progressBar.setVisibility(View.VISIBLE);

                // Analytics
                Bundle params = new Bundle();
                params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_schedule_tracks));
                String event = getString(R.string.analytics_event_resettrack);
                AnalyticsManagerVersion4.trackEvent(getContext(), event, params);

                PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(false);
                Intent i = new Intent(getActivity(), CategoryListActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Runs without confirmation: reset the first-run state, clear the network cache, then start
     * the download. The progress bar stays until the broadcast listener hides it.
     */
    public void onClickUpdate() {
        progressBar.setVisibility(View.VISIBLE);

        PreferencesFactory.getActiveAppPreferences().resetFirstRun();

        //clear network request cache to get newly added/updated data first if cache has yet to expire
        FestApiClient.getInstance().clearCache();

        startSettingsDownload();
    }

    /**
     * The confirmed reset runs in a fixed order: clear the network cache, log out of Facebook and
     * refresh the UI, reset first-run, purge the model cache, recreate the database (and the
     * proximity database when enabled), clear map data, then start the download last so it runs
     * against recreated tables.
     */
    public void onClickResetData() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.settings_reset_user_data));
        builder.setMessage(getString(R.string.settings_reset_data_message));
        builder.setNegativeButton(getString(R.string.general_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.setPositiveButton(getString(R.string.settings_delete_user_data_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                progressBar.setVisibility(View.VISIBLE);

                //clear network request cache to get newly added/updated data first if cache has yet to expire
                FestApiClient.getInstance().clearCache();

                //logout of Facebook account if necessary
                if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
                    // The button and toggles are refreshed right after logout so they show the
                    // logged-out state before the download begins.
                    facebookFragment.logout();
                    updateFacebookButton();
                    updateToggleStates();
                }

                PreferencesFactory.getActiveAppPreferences().resetFirstRun();
                ModelCore.purgeCache();

                DatabaseFactory.getAppDatabase().dropAndCreateDatabase();

                if (PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()) {
                    DatabaseFactory.getProximityDatabase().dropAndCreateDatabase();
                }

                clearMapData();

                startSettingsDownload();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void onClickResetMapData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.settings_reset_map));
        builder.setMessage(getString(R.string.settings_delete_map_data_check));

        builder.setNegativeButton(getString(R.string.general_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.setPositiveButton(getString(R.string.settings_delete_map_data_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only map data is cleared; no download follows, so the progress bar is left
                // alone.
                clearMapData();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Deletes every SavedPin row for the active app (null selection), then each direct child of
     * filesDir/map_tiles/<appId>, map_styles/<appId> and map_kmls/<appId>; for app 42 that is
     * files/map_tiles/42 and so on. The directories themselves are kept, and File.delete cannot
     * remove a non-empty subdirectory.
     */
    private void clearMapData() {
        int appId = PreferencesFactory.getActiveAppPreferences().getAppId();

        DatabaseFactory.getAppDatabase(appId).delete("SavedPin", null);

        //map tiles
        File mapTilesDir = new File(getContext().getFilesDir() + File.separator + "map_tiles" + File.separator + appId);
        if (mapTilesDir.exists()) {
            for (String children : mapTilesDir.list()) {
                new File(mapTilesDir, children).delete();
            }
        }
        //map styles
        File mapStylesDir = new File(getContext().getFilesDir() + File.separator + "map_styles" + File.separator + appId);
        if (mapStylesDir.exists()) {
            for (String children : mapStylesDir.list()) {
                new File(mapStylesDir, children).delete();
            }
        }
        //map kml overlays
        File mapKmlsDir = new File(getContext().getFilesDir() + File.separator + "map_kmls" + File.separator + appId);
        if (mapKmlsDir.exists()) {
            for (String children : mapKmlsDir.list()) {
                new File(mapKmlsDir, children).delete();
            }
        }
    }

    public void onClickFacebook() {
        // Chooses login or logout from the presence of an access token, not from the social
        // preferences flag used elsewhere on this screen.
        if (FacebookUtil.getAccessToken() == null) {
            // Analytics
            Bundle params = new Bundle();
            params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_facebook));
            String event = getString(R.string.analytics_event_on);
            AnalyticsManagerVersion4.trackEvent(getContext(), event, params);
            facebookFragment.login();
        } else {
            // Analytics
            Bundle params = new Bundle();
            params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_facebook));
            String event = getString(R.string.analytics_event_off);
            AnalyticsManagerVersion4.trackEvent(getContext(), event, params);
            // Clearing the stored email stops the developer long-press check from matching after
            // logout.
            facebookEmail = null;
            facebookFragment.logout();
            updateFacebookButton();
            updateScheduleSyncButton();
        }
    }

    public void onClickSpotify() {
        // With no stored token this starts the Spotify login; the button label is refreshed by
        // onResume when the fragment comes back.
        if (PreferencesFactory.getFestUserPreferences().getSpotifyToken() == null) {
            SpotifyUtils.loginToSpotify(getActivity());
            // Analytics
            Bundle params = new Bundle();
            params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_spotify));
            String event = getString(R.string.analytics_event_on);
            AnalyticsManagerVersion4.trackEvent(getContext(), event, params);
        } else {
            // Logging out clears both the token and the premium flag, then relabels the button at
            // once.
            PreferencesFactory.getFestUserPreferences().setSpotifyToken(null);
            PreferencesFactory.getFestUserPreferences().setSpotifyPremium(false);
            updateSpotifyButton();
            // Analytics
            Bundle params = new Bundle();
            params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_spotify));
            String event = getString(R.string.analytics_event_off);
            AnalyticsManagerVersion4.trackEvent(getContext(), event, params);
        }
    }

    private void updateFacebookSection() {
        // Hidden whenever the Facebook app id is null or empty; otherwise the showFacebookLogin
        // preference decides.
        String facebookAppId = PreferencesFactory.getActiveSocialPreferences().getFacebookAppId();
        if (facebookAppId == null || facebookAppId.isEmpty()) {
            fbCustomSection.setVisibility(View.GONE);
        } else {
            if (PreferencesFactory.getActiveAppPreferences().showFacebookLogin()) {
                fbCustomSection.setVisibility(View.VISIBLE);
            } else {
                fbCustomSection.setVisibility(View.GONE);
            }
        }
    }

    private void updateFacebookButton() {
        updateFacebookSection();
        String loginText = getString(R.string.settings_log_in_btn);
        String logoutText = getString(R.string.settings_log_out_btn);

        // The label follows the social preferences login flag.
        boolean isLoggedIn = PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn();

        if (isLoggedIn) {
            fbLoginButton.setText(logoutText);
        } else {
            fbLoginButton.setText(loginText);
        }

        updateFacebookSection();
    }

    public void updateSpotifyButton() {
        String loginText = getString(R.string.settings_log_in_btn);
        String logoutText = getString(R.string.settings_log_out_btn);

        if (PreferencesFactory.getFestUserPreferences().getSpotifyToken() != null) {
            spotifyLoginButton.setText(logoutText);
        } else {
            spotifyLoginButton.setText(loginText);
        }
    }

    public void onClickAppSurvey() {
        // The app id is appended directly to the survey base string, so base S and app id 42 give
        // S42.
        String surveyUrl = PreferencesFactory.getGlobalPreferences().getAppSurveyUrl() + PreferencesFactory.getActiveAppPreferences().getAppId();
        startActivity(WebActivity.createIntent(getActivity(), surveyUrl, null));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request code 123 comes from requestLocationPermission. A granted result calls
        // toggleLocationSharing again, which now applies the toggle; a cancelled request gives
        // empty arrays and lands in the denial toast. Only the first entry is read because only
        // one permission is requested.
        switch (requestCode) {
            case 123: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleLocationSharing();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showSyncRetryDialog(int action) {
        // Request code 730 brings the result back to onActivityResult, which reads the ACTION
        // extra to retry login (1) or the sync itself (2).
        SyncRetryDialogFragment dialog = SyncRetryDialogFragment.newInstance(action);
        dialog.setTargetFragment(this, 730);
        dialog.show(getFragmentManager(), "SyncRetryDialogFragment");
    }

    private void syncSchedule() {
        // The spinner is shown before subscribing and dismissed in doFinally, which runs on
        // success, on error and on disposal.
        final ProgressSpinnerDialog dialog = new ProgressSpinnerDialog();
        dialog.show(getFragmentManager(), "ProgressSpinnerDialog");

        // The upload runs on a new thread and its result is delivered on the main thread, so the
        // handlers can touch views and show dialogs.
        Disposable disposable = ScheduleUtils.postSyncData()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    dialog.dismiss();
                })
                .subscribe(this::handleSyncResponse, this::handleSyncError);

        // Kept so onDestroy can cancel a sync that is still running.
        disposables.add(disposable);
    }

    private void handleSyncResponse(Response response) throws Exception {
        // Only SYNC_OK updates the button; every other status opens a retry dialog.
        int statusCode = ScheduleUtils.handleSyncResponse(response);
        // A refused login asks for a new login (retry action 1), and any other failure offers a
        // sync retry (action 2).
        if (statusCode == ScheduleUtils.SYNC_OK) {
            updateScheduleSyncButton();
        } else if (statusCode == ScheduleUtils.SYNC_LOGIN_REFUSED) {
            showSyncRetryDialog(1);
        } else {
            showSyncRetryDialog(2);
        }
    }

    private void handleSyncError(Throwable throwable) throws Exception {
        // Any thrown error is treated like a non-login failure and offers a sync retry.
        showSyncRetryDialog(2);
    }

    // for RxJava disposal
    @Override
    public void onDestroy() {
        // Cancels pending sync work before the fragment goes away; doFinally still dismisses the
        // spinner.
        disposables.dispose();
        super.onDestroy();
    }

    private void showUserPassDialog() {
        // Skipped when already logged in. Otherwise request code 729 returns to onActivityResult,
        // which starts the sync.
        if (PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
            return;
        }

        UserPassDialogFragment dialog = new UserPassDialogFragment();
        dialog.setTargetFragment(this, 729);
        dialog.show(getFragmentManager(), "UserPassDialogFragment");
    }


    private void showDoStuffLoginDialog() {
        // Request code 728 returns the chosen ACCOUNT_TYPE to onActivityResult.
        DoStuffLoginDialogFragment dialog = new DoStuffLoginDialogFragment();
        dialog.setTargetFragment(this, 728);
        dialog.show(getFragmentManager(), "DoStuffLoginDialogFragment");
    }



    private void startSettingsDownload() {
        // Passes the active app id and the settings-only flag from Utils.downloadAppSettings to
        // the package service, which runs the work in the background.
        int appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();

        Intent intent = new Intent(getContext(), PackageService.class);
        intent.putExtra("APP_ID", appId);
        intent.putExtra("DOWNLOAD_SETTINGS_ONLY", Utils.downloadAppSettings());

        PackageService.enqueueWork(getActivity(), intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not consulted, so routing depends only on the request code and the extras
        // in data.
        switch (requestCode) {
            case 728:
                // A missing extra gives 0, which falls to the default case and does nothing.
                int accountType = data.getIntExtra("ACCOUNT_TYPE", 0);

                switch (accountType) {
                    case 2:
                        // Type 2 logs in to Facebook and then syncs; cancel does nothing, and an
                        // error opens the retry dialog with action 1, which leads back to
                        // toggleScheduleSync.
                        facebookFragment.loginWithCallback(new FacebookFragment.FacebookCallbackListener() {
                            @Override
                            public void onFinished() {
                                syncSchedule();
                            }

                            @Override
                            public void onCanceled() {
                            }

                            @Override
                            public void onError() {
                                showSyncRetryDialog(1);
                            }
                        });
                        break;
                    case 3:
                        // Type 3 switches to the username and password dialog, which returns here
                        // with code 729.
                        showUserPassDialog();
                        break;
                    default:
                        break;
                }
                break;
            case 729:
                // Reached after the username and password dialog closes; starts the upload.
                syncSchedule();
                break;
            case 730:
                // Action 1 reruns toggleScheduleSync, which opens a login dialog when logged out
                // or logs out when logged in. Action 2 repeats the upload; any other value does
                // nothing.
                int retryAction = data.getIntExtra("ACTION", 0);
                switch (retryAction) {
                    case 1:
                        toggleScheduleSync();
                        break;
                    case 2:
                        syncSchedule();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;

        }
    }
}
