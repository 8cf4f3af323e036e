/*
 * Lets the user choose which push notification tags to receive, using a master toggle, an optional
 * on-site (proximity) toggle and an onboarding variant with accept and disable buttons.
 * onViewCreated reads the arguments, inflates the header for the current mode and asks ModelCore
 * for a data set with this fragment as the loader; load builds the shown tag list and onReady
 * binds a PushTagAdapter to it. Row clicks, the master toggle and onResume all lead into
 * updateSelectAllButton, which keeps the master toggle and list in step. Saving stores the toggle
 * state and posts the push registration when one exists, then either finishes or runs the on-site
 * flow, which may ask for location permission and Bluetooth before calling the onboarding
 * listener's onClickNext.
 */
package com.bridania.master.push;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.PushTag;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.onboarding.OnboardingListener;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.push.gcm.GCMUtils;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestToggle;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class PushTagSelectionFragment extends BaseFragment implements DataSet.DataSetLoader {

    public static final String ARG_USE_ONSITE = "on_site_mode";
    public static final String ARG_SHOW_ONBOARDING = "show_onboarding_header";

    private ListView tagListView;
    private BaseAdapter adapter;
    protected UrbanAirshipTagDataSet tagData;
    protected DataSet.DataSetLoader mLoader;
    protected ArrayList<PushTag> mShownTags;
    protected boolean allSelected = false;
    protected FestToggle mSelectBtn;
    protected Button gpsSelectBtn;
    protected LinearLayout headerView;
    protected ViewGroup headerViewGroup;
    protected View mOnSiteToggle;
    protected boolean mShowOnboardingHeader, mShowOnSite;
    private OnboardingListener onboardingListener;

    public static final String TAG = PushTagSelectionFragment.class.getSimpleName();

    /**
     * Only the onboarding flag is set here; ARG_USE_ONSITE is left out, so on-site mode stays off
     * for fragments built by this method.
     */
    public static PushTagSelectionFragment newInstance(boolean showOnboardingHeader) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_ONBOARDING, showOnboardingHeader);

        PushTagSelectionFragment fragment = new PushTagSelectionFragment();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host activity as the OnboardingListener whose onClickNext ends every completed
        // save path.
        onboardingListener = castActivity(OnboardingListener.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.push_tag_selection_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On-site mode comes only from the arguments and defaults to false.
        mShowOnSite = BundleChecker.getExtra(ARG_USE_ONSITE, false, getArguments());

        // When the argument is absent, the default is whether the host is an OnboardingActivity.
        // This flag must be set before getListViewHeader runs on the next line, because it picks
        // the header layout.
        mShowOnboardingHeader = BundleChecker.getExtra(ARG_SHOW_ONBOARDING, (getActivity() instanceof OnboardingActivity), getArguments());

        // The inflated header is added into the layout's header container rather than used as a
        // list header.
        headerViewGroup = getListViewHeader(getActivity());
        headerView = view.findViewById(R.id.header);
        gpsSelectBtn = headerViewGroup.findViewById(R.id.gps_notification_status);
        tagListView = view.findViewById(R.id.push_tag_list_view);

        headerView.addView(headerViewGroup);

        mSelectBtn = view.findViewById(R.id.push_tag_status_btn);

        // The master toggle starts from the saved global push preference.
        if (PreferencesFactory.getGlobalPreferences().arePushNotificationsEnabled()) {
            mSelectBtn.setChecked(true);
        } else {
            mSelectBtn.setChecked(false);
        }

        // An empty data set is created first so that onResume's updateSelectAllButton has a list
        // to walk before loading finishes.
        tagData = new UrbanAirshipTagDataSet();
        // The fragment is its own DataSet loader: ModelCore calls load or reload and then onReady.
        mLoader = this;

        if (mShowOnSite) {
            // Only push_notifications_header is expected to hold this toggle. With the onboarding
            // header it stays null, so on-site mode is dropped and saving goes on without it.
            mOnSiteToggle = headerViewGroup.findViewById(R.id.push_tag_on_site_status_btn);
            mShowOnSite = mOnSiteToggle != null;
            if (mOnSiteToggle != null) {
                registerForClickListener(R.id.push_tag_on_site_status_btn);
                ((FestToggle) mOnSiteToggle).setChecked(PreferencesFactory.getGlobalPreferences().isOnSiteNotificationsEnabled());
            }
        }

        // Only the onboarding header layout is expected to contain this holder; when it is
        // missing, the lookup gives null and the step is skipped.
        View onboardingHolder = headerViewGroup.findViewById(R.id.push_tag_selection_header_onboarding_holder);

        if (onboardingHolder != null) {
            onboardingHolder.setVisibility(mShowOnboardingHeader ? View.VISIBLE : View.GONE);
        }

        registerForClickListener(R.id.push_tag_save_btn);
        registerForClickListener(R.id.push_tag_save_selection_btn);
        registerForClickListener(R.id.gps_notification_status);
        registerForClickListener(R.id.push_tag_select_all_container);
        registerForClickListener(R.id.push_tag_status_btn);
        registerForClickListener(R.id.onboarding_pushtag_accept_btn);
        registerForClickListener(R.id.onboarding_pushtag_disable_btn);
        final Button pushTagSaveButton = getView().findViewById(R.id.push_tag_save_btn);
        final FestButton onboardingPushtagDisableBtn = getView().findViewById(R.id.onboarding_pushtag_disable_btn);
        final Space buttonPadding = getView().findViewById(R.id.buton_padding);
        final FestButton onboardingPushtagAcceptBtn = getView().findViewById(R.id.onboarding_pushtag_accept_btn);

        // Onboarding mode swaps the single save button for the disable and accept pair, with a
        // spacer between them.
        if (mShowOnboardingHeader) {
            pushTagSaveButton.setVisibility(View.GONE);
            onboardingPushtagDisableBtn.setVisibility(View.VISIBLE);
            buttonPadding.setVisibility(View.VISIBLE);
            onboardingPushtagAcceptBtn.setVisibility(View.VISIBLE);
        } else {
            pushTagSaveButton.setText(R.string.onboarding_settings_save);
        }

        loadTags();
    }

    @Override
    public void onResume(){
        super.onResume();

        // Re-syncs the master toggle and the list rows each time the screen returns, for example
        // after the location settings screen.
        updateSelectAllButton();

        // Screen views are logged here by hand, since isAutomaticTrackingEnabled returns false.
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getClass());
    }

    protected ViewGroup getListViewHeader(Context context) {
        ViewGroup header = null;

        // The settings header shows the on-site row only when the active app has the proximity
        // framework enabled; the onboarding header has no on-site wrapper.
        if (!mShowOnboardingHeader) {
            header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.push_notifications_header, null, false);

            View onSiteWrapper = header.findViewById(R.id.push_tag_on_site_wrapper);
            onSiteWrapper.setVisibility(PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled() ? View.VISIBLE : View.GONE);
        } else {
            header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.push_tag_selection_header, null, false);
        }

        return header;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.push_tag_save_btn) {
            saveTagSelection(true);
        } else if(view.getId() == R.id.push_tag_status_btn){
            // updateAllTagRegistrations flips the toggle's checked state itself and applies it to
            // every shown tag.
            allSelected = !allSelected;
            updateAllTagRegistrations(view);
        } else if(view.getId() == R.id.gps_notification_status){
            onClickReceiveGpsNotifications();
        } else if(view.getId() == R.id.push_tag_on_site_status_btn){
            // An unchecked on-site toggle can only be turned on through the location permission
            // check. A checked one is simply flipped off.
            if(!((FestToggle)mOnSiteToggle).isChecked()){
                requestLocationPermission();
            } else {
                updateToggle((FestToggle) mOnSiteToggle);
            }
        } else if(view.getId() == R.id.onboarding_pushtag_disable_btn){
            // Unchecks the master toggle first, so saveTagSelection stores false and then clears
            // every tag.
            mSelectBtn.setChecked(false);
            saveTagSelection(false);
        } else if(view.getId() == R.id.onboarding_pushtag_accept_btn){
            saveTagSelection(true);
        }
    }

    /**
     * Logs one push on/off event from the master toggle. In on-site mode it also logs a proximity
     * on/off event from the on-site toggle.
     */
    private void trackSelectionEvents() {
        // Each exit path of saveTagSelection and enableOnSiteNotifications calls this just before
        // onClickNext, so the events reflect the final toggle states.
        if (mSelectBtn.isChecked()) {
            Bundle params = new Bundle();
            params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_push_notifications));
            String event = getString(R.string.analytics_event_on);
            AnalyticsManagerVersion4.trackEvent(getContext(), event, params);
        } else {

            Bundle params = new Bundle();
            params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_push_notifications));
            String event = getString(R.string.analytics_event_off);
            AnalyticsManagerVersion4.trackEvent(getContext(), event, params);
        }

        // mShowOnSite is true only when mOnSiteToggle was found, so the cast below has a view to
        // work on.
        if (mShowOnSite) {
            if (((FestToggle) mOnSiteToggle).isChecked()) {
                Bundle params = new Bundle();
                params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
                params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_proximity_notifications));
                String event = getString(R.string.analytics_event_on);
                AnalyticsManagerVersion4.trackEvent(getContext(), event, params);
            } else {

                Bundle params = new Bundle();
                params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
                params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_proximity_notifications));
                String event = getString(R.string.analytics_event_off);
                AnalyticsManagerVersion4.trackEvent(getContext(), event, params);
            }
        }

    }

    /**
     * Flips the toggle; a null button is ignored. The dialog's cancel path uses it to uncheck
     * on-site, and a granted permission uses it to check on-site.
     */
    protected void updateToggle(FestToggle button) {
        if (button != null) {
            if (button.isChecked()) {
                button.setChecked(false);
            } else {
                button.setChecked(true);
            }
        }
    }

    /**
     * isEnabled is false only for the onboarding disable button. In that case every shown tag is
     * unregistered and push is forced off, whatever the master toggle showed.
     */
    private void saveTagSelection(boolean isEnabled) {
        final FragmentActivity activity = getActivity();

        if(activity != null) {
            String registrationID = GCMUtils.checkAndRegisterGCMIfNeeded(activity);
            // Stores the master toggle first; the disable path below then overwrites it with
            // false.
            PreferencesFactory.getGlobalPreferences().setPushNotificationsEnabled(mSelectBtn.isChecked());

            if(!isEnabled) {
                for (PushTag pushTag : tagData.tagList) {
                    pushTag.setRegistered(false);
                }

                updateSelectAllButton();
                PreferencesFactory.getGlobalPreferences().setPushNotificationsEnabled(false);
            }

            if (!registrationID.isEmpty()) {
                GCMUtils.postRegistration();
            }

            ModelQueries.getAllRegisteredTags(PreferencesFactory.getGlobalPreferences().getMasterAppId());
        }

        // In on-site mode, tracking and advancing are left to enableOnSiteNotifications, which may
        // wait on Bluetooth or permission.
        if (mShowOnSite) {
            enableOnSiteNotifications();
        } else {
            trackSelectionEvents();
            onboardingListener.onClickNext();
        }
    }

    /**
     * Runs when on-site mode is active. With the toggle checked and the proximity framework
     * enabled, it asks to turn on Bluetooth if needed and then enables on-site notifications once
     * location permission is held. Otherwise it stores on-site as disabled and advances at once.
     */
    private void enableOnSiteNotifications() {
        if (((FestToggle) mOnSiteToggle).isChecked() && PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()) {
            if (!Utils.hasBluetoothOn()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.onsite_bluetooth_message))
                        .setTitle(getString(R.string.onsite_bluetooth_enable));

                //cancel option
                builder.setNegativeButton(getString(R.string.onsite_bluetooth_enable_cancel), new DialogInterface.OnClickListener() {
                    // The toggle was checked to reach this dialog, so flipping it unchecks on-site
                    // mode. The flow does not advance from here.
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        updateToggle((FestToggle) mOnSiteToggle);
                    }
                });

                //activate bluetooth
                builder.setPositiveButton(getString(R.string.onsite_bluetooth_enable_positive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        // enable() only requests the change, and the adapter reports on some time
                        // later, which is why the task below polls.
                        bluetoothAdapter.enable();
                        //poll until bluetooth is on, then continue on the ui thread
                        final Runnable bluetoothWaitTask = new Runnable() {
                            public void run() {
                                // The loop below spins without sleeping or a timeout until
                                // hasBluetoothOn reports true, so it runs at background priority.
                                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                boolean hasBluetooth = Utils.hasBluetoothOn();
                                while (!hasBluetooth) {
                                    hasBluetooth = Utils.hasBluetoothOn();
                                }
                                // The fragment may have been detached while waiting; in that case
                                // nothing more happens.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //show the bluetooth enabled toast, set the presence manager, and move on
                                            Toast.makeText(PushTagSelectionFragment.this.getActivity(),
                                                    getString(R.string.onsite_bluetooth_enabled), Toast.LENGTH_SHORT).show();
                                            // This path registers presence managers through
                                            // addRulesAndRegisterPresenceManagers, while the
                                            // direct path below calls ProximityManager.init.
                                            if (PermissionsManager
                                                    .isLocationPermissionGranted(PushTagSelectionFragment.this.getActivity())) {
                                                PreferencesFactory.getGlobalPreferences()
                                                        .setOnSiteNotificationsEnabled(true);
                                                ProximityManager.addRulesAndRegisterPresenceManagers();
                                                trackSelectionEvents();
                                                onboardingListener.onClickNext();
                                            }

                                        }
                                    });
                                }

                            }
                        };
                        dialog.dismiss();
                        // The handler is created inside the dialog click on the UI thread, so
                        // after 500 ms the runnable runs there and only starts the polling thread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // the polling loop must not block the ui thread
                                new Thread(bluetoothWaitTask).start();
                            }
                        }, 500);
                    }
                });

                //create the dialog and show it
                AlertDialog dialog = builder.create();
                dialog.show();

            }
            // This check runs right after the dialog is shown, not after it is answered. If
            // Bluetooth is still off here, advancing is left to the dialog's positive path. Both
            // paths advance only when location permission is held.
            if (Utils.hasBluetoothOn() && PermissionsManager.isLocationPermissionGranted(getActivity().getApplicationContext())) {
                PreferencesFactory.getGlobalPreferences().setOnSiteNotificationsEnabled(true);
                ProximityManager.init(getActivity().getApplicationContext());
                trackSelectionEvents();
                onboardingListener.onClickNext();
            }
        } else {
            // Reached when the on-site toggle is off or the app has no proximity framework.
            PreferencesFactory.getGlobalPreferences().setOnSiteNotificationsEnabled(false);
            trackSelectionEvents();
            onboardingListener.onClickNext();
        }
    }

    /**
     * Returns true and appends the permission when it is not yet granted. For example, a missing
     * ACCESS_FINE_LOCATION grant adds one entry and returns true.
     */
    private boolean addPermissionIfMissing(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            return true;
        }
        return false;
    }

    private void requestLocationPermission() {
        // With permission already held, the toggle just flips on and no request is made.
        if (PermissionsManager.isLocationPermissionGranted(getActivity())) {
            updateToggle((FestToggle) mOnSiteToggle);
        } else {
            List<String> permissionsNeeded = new ArrayList<>();
            List<String> permissionsList = new ArrayList<>();

            // Fine location is requested only when the proximity framework is enabled; otherwise
            // nothing is requested and the toggle stays unchecked.
            if (PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled() &&
                    addPermissionIfMissing(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION)) {

                permissionsNeeded.add("Location");
            }
            // Both lists grow together in the step above, so these two checks pass or fail
            // together.
            if (permissionsList.size() > 0) {
                if (permissionsNeeded.size() > 0) {
                    // Request code 100 is the one onRequestPermissionsResult checks for.
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 100);
                }
            }
        }
    }

    /**
     * Opens the system location settings; any change there is picked up when onResume runs again.
     */
    public void onClickReceiveGpsNotifications() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Acts only when the view is a FestToggle. It inverts the toggle, sets every shown tag's
     * registration to the new checked state, and then refreshes the rows.
     */
    protected void updateAllTagRegistrations(View view){
        if(view instanceof FestToggle){
            FestToggle selectView = (FestToggle) view;
            selectView.setChecked(!selectView.isChecked());

            for(PushTag pushTag : tagData.tagList){
                pushTag.setRegistered(selectView.isChecked());
            }

            updateSelectAllButton();
        }
    }

    /**
     * Stores the push prefix in tagData when one is set. It checks the master toggle if any shown
     * tag is registered and redraws the list.
     */
    protected void updateSelectAllButton(){
        String pushTagPreffix = PreferencesFactory.getGlobalPreferences().getPushNotificationPreffix();
        boolean usePreffix = !TextUtils.isEmpty(pushTagPreffix);

        // Counts registered tags for the master app, narrowed to display names starting with the
        // prefix when one is set. For example, prefix "en_" with registered "en_news" and
        // "de_news" gives 1.
        List<PushTag> tags = PushTag.getAllRegisteredTagsAsList(PreferencesFactory.getGlobalPreferences().getMasterAppId());
        int count = tags.size();

        if(usePreffix){
            tagData.preffix = pushTagPreffix;
            count = 0;

            for(PushTag tag : tags){
                String displayName = tag.getDisplayName();
                if(displayName.startsWith(pushTagPreffix)){
                    count++;
                }
            }
        }

        // This loop can only turn the master toggle on; nothing here ever unchecks it.
        for(PushTag tag : tagData.tagList){
            if(tag.isRegistered()){
                mSelectBtn.setChecked(true);
                break;
            }
        }

        // The adapter exists only after onReady has bound a non-empty list.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the shown tag list for the master app and writes it into tagData. It uses only
     * non-ad-hoc tags, narrowed to the user's selected categories when schedule tracking is on.
     * The cast requires the queries to return an ArrayList.
     */
    @Override
    public DataSet load() {
        ArrayList<PushTag> tags;

        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            tags = (ArrayList<PushTag>) PushTag.getNotAdHocCategorizedTags(PreferencesFactory.getGlobalPreferences().getMasterAppId(), Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase())));
        } else {
            tags = (ArrayList<PushTag>) PushTag.getNotAdHocTags(PreferencesFactory.getGlobalPreferences().getMasterAppId());
        }

        // A non-empty prefix keeps only tags whose display name starts with it. For example,
        // prefix "en_" keeps "en_news" and drops "de_news"; an empty prefix keeps every tag.
        ArrayList<PushTag> shownTags = new ArrayList<>(tags.size());

        final String pushTagPreffix = PreferencesFactory.getGlobalPreferences().getPushNotificationPreffix();
        final boolean hasPreffix = !TextUtils.isEmpty(pushTagPreffix);

        if(hasPreffix){
            tagData.preffix = pushTagPreffix;

            for(PushTag tag : tags){
                String displayName = tag.getDisplayName();

                if(displayName.startsWith(pushTagPreffix)){
                    // In onboarding mode every shown tag starts registered, so accepting
                    // subscribes to all of them unless the user unchecks some.
                    if (mShowOnboardingHeader) {
                        tag.setRegistered(true);
                    }
                    shownTags.add(tag);
                }
            }
        } else {
            for(PushTag tag : tags){
                if (mShowOnboardingHeader) {
                    tag.setRegistered(true);
                }
                shownTags.add(tag);
            }
        }

        // The same tagData object is filled and returned, and mShownTags holds the same list as
        // tagData.tagList.
        tagData.usePreffix = hasPreffix;
        tagData.tagList = shownTags;

        mShownTags = shownTags;

        return tagData;
    }

    @Override
    public void process(DataSet data, Object flag) {

    }

    /**
     * Rebuilds from scratch; the previous data set is not reused.
     */
    @Override
    public DataSet reload(DataSet data) {
        return load();
    }

    /**
     * Ignored once the fragment has detached. The adapter is built only the first time a non-empty
     * list arrives, so an empty load leaves the list unbound until a later load brings tags.
     */
    @Override
    public void onReady(DataSet data) {

        final FragmentActivity activity = getActivity();

        if(activity == null){
            return;
        }

        tagData = (UrbanAirshipTagDataSet) data;

        if(adapter == null && tagData.tagList.size() > 0) {
            adapter = buildPushAdapter(tagData);
            tagListView.setAdapter(adapter);

            updateSelectAllButton();
        }
    }

    /**
     * The adapter's callback makes every row click re-sync the master toggle through
     * updateSelectAllButton.
     */
    protected BaseAdapter buildPushAdapter(UrbanAirshipTagDataSet data){
        return new PushTagAdapter(this, data, new OnTagItemClick() {
            @Override
            public void onClick() {
                updateSelectAllButton();
            }
        });
    }


    /**
     * Requests the data set under this class's TAG with this fragment as the loader; nothing is
     * requested while detached.
     */
    protected void loadTags(){

        final FragmentActivity activity = getActivity();

        if(activity != null) {
            ModelCore.getCore().requestDataSet(TAG, mLoader);
        }
    }

    /**
     * Shows a long snackbar when location permission was not granted.
     */
    public void deniedLocationPermission() {

        Snackbar snackbar = Snackbar.make(getView(), R.string.location_permission_denied, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 100 from requestLocationPermission is handled. The grant is re-checked
        // through PermissionsManager rather than read from grantResults, and super is called only
        // inside this branch.
        if (grantResults.length > 0 && requestCode == 100) {
            if (!PermissionsManager.isLocationPermissionGranted(getActivity())) {
                deniedLocationPermission();
            } else {
                ((FestToggle) mOnSiteToggle).setChecked(true);
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Callback that the adapter fires on a row click.
     */
    public interface OnTagItemClick{
        void onClick();
    }

    /**
     * Inner holder shared by load, the adapter and updateSelectAllButton: the shown tags, whether
     * a prefix filter applied and the prefix itself. It starts with an empty list and no prefix.
     */
    public class UrbanAirshipTagDataSet implements DataSet{
        public ArrayList<PushTag> tagList = new ArrayList<>();
        public boolean usePreffix = false;
        public String preffix = "";
    }
}
