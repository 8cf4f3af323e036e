/*
 * Shows a loading screen while background startup work runs, then forwards to the first real
 * screen once timing, lifecycle and package download all allow it. onCreate starts the splash
 * timer when onboarding is complete, push registration, sync and the package download. A broadcast
 * listener waits for the package service to finish, initializes and logs into Citizen, then calls
 * proceedToApp. proceedToApp launches only when the first-run flag is clear, readyToLaunch is set
 * and the activity is resumed, so the timer, the Citizen callbacks and onResume all call it. A
 * Google API client connected in onStart stores the last known location.
 */
package com.bridania.master;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.bridania.master.categories.CategoryListActivity;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.packager.PackageBroadcastManager;
import com.bridania.master.packager.PackageService;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.push.gcm.GCMUtils;
import com.bridania.master.push.gcm.RegistrationIntentService;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.sync.SyncService;
import com.bridania.master.util.ClassFinder;
import com.bridania.master.util.StartupTasks;
import com.bridania.master.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import org.altbeacon.beacon.BeaconManager;

/**
 * A Splash Activity which is launched in place of whatever activity is configured
 * when the app is opened. Responsibilities include:
 * 		- Display a loading screen
 * 		- Check for updates in the background
 *
 */
public class SplashAppActivity extends AnalyticActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = SplashAppActivity.class.getSimpleName();
    private GoogleApiClient googleApiClient;
    /**
     * Cleared in onPause and set again in onResume, so a launch asked for while the activity is
     * paused waits until onResume calls proceedToApp again.
     */
    private boolean resumed = true;
	/**
	 * Set only when the splash timer finishes, or at once when onboarding is not complete, so the
	 * splash is never cut shorter than its configured display time.
	 */
	boolean readyToLaunch = false;
	private PackageBroadcastManager packageBroadcastManager;
	/**
	 * Holds the start time from onStart; onConnected overwrites it with the elapsed connection
	 * time in milliseconds.
	 */
	private long connectStartTime;

    public SplashAppActivity() {
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_activity);

		if (PreferencesFactory.getGlobalPreferences().isOnboardingComplete()) {
			final long splashDisplayTime = PreferencesFactory.getActiveAppPreferences().getSplashDisplayTime();
			// Interval equals the total duration, so onTick has no role and only onFinish matters;
			// for a display time of 2000 ms, onFinish runs once after 2000 ms.
			new CountDownTimer(splashDisplayTime, splashDisplayTime) {

				@Override
				public void onTick(long millisUntilFinished) {}

				@Override
				public void onFinish() {

					readyToLaunch = true;
					proceedToApp();
				}
			}.start();
		} else {
			// Without completed onboarding no timer runs, so the launch waits only on the package
			// download, the Citizen callbacks and the first-run flag.
			readyToLaunch = true;
		}

        this.googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

		if (GCMUtils.checkGooglePlayServices(this)) {
			final Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}
		// The warning appears when the presence URL contains "beacons-" or the expo id equals 95,
		// and only if the proximity framework is enabled.
		if ((Utils.getPresenceUrl().contains("beacons-") || Utils.getPresenceExpoId() == 95) && ProximityManager.hasProximityFrameworkEnabled()) {
			Toast.makeText(this, "Application is using the beacon test environment!", Toast.LENGTH_LONG).show();
		}

		if (PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
			startService(new Intent(this, SyncService.class));
		}

		final int activeAppId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
		final Intent packageServiceIntent = new Intent(getApplicationContext(), PackageService.class);
		packageServiceIntent.putExtra("APP_ID", activeAppId);
		packageServiceIntent.putExtra("DOWNLOAD_SETTINGS_ONLY", Utils.downloadAppSettings());
		// The package service gets the active app id and a settings-only flag taken from
		// Utils.downloadAppSettings.
		PackageService.enqueueWork(getApplicationContext(), packageServiceIntent);

		// The receiver is registered in onResume and unregistered in onPause, so this listener is
		// registered only while the activity is in the foreground.
		packageBroadcastManager = new PackageBroadcastManager(this, new PackageBroadcastManager.PackageBroadcastListener() {
			@Override
			public void onFinished() {
				// Continue loading into the app after logging in to Citizen. Then close the splash screen activity.
				CitizenManager.initialize(
						PreferencesFactory.getActiveAppPreferences().getCitizenAppId(),
						PreferencesFactory.getActiveAppPreferences().getCitizenAppToken(),
						PreferencesFactory.getGlobalPreferences().getDeviceId(),
						this::loginToCitizen);

				BeaconManager.getInstanceForApplication(SplashAppActivity.this.getApplicationContext())
						.setRegionStatePersistenceEnabled(false);
			}

			private void loginToCitizen() {
				CitizenManager.loginIfNeeded(new CitizenManager.OnCompleteListener()
				{
					@Override
					public void onComplete()
					{
						// The push token is posted only when preferences say it has not already
						// been posted to Citizen.
						if (!PreferencesFactory.getActiveAppPreferences().postedPushTokenToCitizen())
						{
							CitizenManager.postPushToken(GCMUtils.getRegistrationId());
						}

						proceedToApp();
					}

					@Override
					public void onError()
					{
						// A failed login still proceeds, so Citizen errors do not keep the user on
						// the splash screen.
						proceedToApp();
					}
				});
			}
		});
	}

	void proceedToApp() {
		boolean readyForAppContent = !PreferencesFactory.getActiveAppPreferences().isFirstRun()
				&& readyToLaunch
				&& resumed;

		if (readyForAppContent) {
			// The StartupTasks instance is not kept; only its construction matters here.
			new StartupTasks();
			// getLaunchIntent fills in the target class on a blank intent; finish removes the
			// splash so back navigation does not return to it.
			startActivity(getLaunchIntent(this, new Intent()));
			finish();
		}
	}

	@Override
	public void onResume() {
		resumed = true;
		packageBroadcastManager.register();
        proceedToApp();

		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {

		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onPause() {
        resumed = false;
		packageBroadcastManager.unRegisterReceiver();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Proximity setup is started here, when the splash goes away, and only when onboarding is
		// complete.
		if (PreferencesFactory.getGlobalPreferences().isOnboardingComplete()) {
			ProximityManager.init(getApplicationContext());
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Ignore
	}

    @Override
    public void onStart() {
        super.onStart();
        // Paired with disconnect in onStop, so the client is connected only while the activity is
        // started.
        this.googleApiClient.connect();
		this.connectStartTime = System.currentTimeMillis() ;
    }

    @Override
    public void onStop() {
        this.googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return true;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
		// Turns the stored start time into the connection duration.
		this.connectStartTime = System.currentTimeMillis() - this.connectStartTime;
        new StringBuilder("Time to connect to gps = ").append(this.connectStartTime);
        // getLastLocation can return null when no location is known, in which case nothing is
        // saved.
        if(this.googleApiClient != null && this.googleApiClient.isConnected()) {
            Location location = LocationServices.FusedLocationApi.getLastLocation(this.googleApiClient);

            if (location != null) {
                double latitude = location.getLatitude() ;
                double longitude = location.getLongitude() ;

                PreferencesFactory.getGlobalPreferences().setLatitude(latitude);
                PreferencesFactory.getGlobalPreferences().setLongitude(longitude);

				// A location share push is sent only when the user is logged into Facebook.
				if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
					LocationShareManager.triggerLocationSharePush(location);
				}
            }
        }
    }

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (result.hasResolution()) {
			try {
				// Starts the Play Services resolution flow with request code 9000; a failure to
				// send the intent is only printed.
				result.startResolutionForResult(this, 9000);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} else {
            new StringBuilder("Could not connect to :\n").append(GooglePlayServicesUtil.getErrorString(result.getErrorCode()));
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Ignore
	}

	/**
	 * Determine which activity to launch after the splash screen: the onboarding flow, the category list,
	 * the age gate, the onboarding finished activity or the standard landing activity, based on
	 * onboarding state and what data the user has already provided.
	 *
	 * @param context
	 * @param launchIntent
	 * @return
	 */
	public static Intent getLaunchIntent(Context context, Intent launchIntent) {
		// Branch order matters: the first branch needs onboarding unfinished and enabled, no
		// Citizen token and schedule tracking off. For example, unfinished onboarding with
		// schedule tracking on skips it and reaches the category list. Unfinished onboarding with
		// a Citizen token goes to the age gate or the next onboarding screen. Completed onboarding
		// reaches the last two branches.
		if (!PreferencesFactory.getGlobalPreferences().isOnboardingComplete() && PreferencesFactory.getGlobalPreferences().isOnboardingEnabled() && PreferencesFactory.getActiveAppPreferences().getCitizenAppToken() == null && !PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
			// Launch into standard onboarding flow
			launchIntent.setClass(context, LaunchManager.getOnboardingClass(context));
		} else if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled() && !PreferencesFactory.getGlobalPreferences().isOnboardingComplete()) {
			// Launch into the category list activity
			launchIntent.setClass(context, CategoryListActivity.class);
		} else if (PreferencesFactory.getActiveAppPreferences().getCitizenAppToken() != null && !PreferencesFactory.getGlobalPreferences().isOnboardingComplete()) {

			// If not age verified, launch into age verification activity
			if (!PreferencesFactory.getGlobalPreferences().isAgeGateComplete()) {
				// The age gate activity is named by a string resource and resolved to a class by
				// ClassFinder.
				final String ageGateActivityName = context.getString(R.string.launch_age_gate_activity);
				Class ageGateActivityClass = ClassFinder.findClass(context, ageGateActivityName);
				launchIntent.setClass(context, ageGateActivityClass);
			} else {
				// Launch into the next screen in onboarding flow
				launchIntent.setClass(context, LaunchManager.getOnboardingClass(context));
			}
		} else if (PreferencesFactory.getGlobalPreferences().isPromoterApp() && PreferencesFactory.getGlobalPreferences().getMasterAppId() == PreferencesFactory.getGlobalPreferences().getActiveAppId()) {
			// Onboarding already completed, this is master app, launch into onboarding finished activity
			final Class onboardingFinishActivityClass = ClassFinder.findClass(context, context.getString(R.string.launch_onboarding_finish));
			// Reached for a promoter app whose active app is its master app; the finish screen
			// class also comes from a string resource.
			if (onboardingFinishActivityClass != null) {
				launchIntent.setClass(context, onboardingFinishActivityClass);
			} else {
				// A missing or unresolved resource class stops startup with an exception rather
				// than launching nothing.
				throw new IllegalStateException("STARTUP_HANDLER launch mode MUST have R.string.launch_onboarding_finished properly defined");
			}
		} else {
			// Onboarding already completed, launch into the landing activity of the launch mode
			final Class mainActivityClass = LaunchManager.getLandingClass(context);
			// Every other case uses the landing class from LaunchManager, with the same exception
			// when it cannot be resolved.
			if (mainActivityClass != null) {
				launchIntent.setClass(context, mainActivityClass);
			} else {
				throw new IllegalStateException("STARTUP_HANDLER launch mode MUST have R.string.launch_landing_activity properly defined");
			}
		}

		return launchIntent;
	}
}
