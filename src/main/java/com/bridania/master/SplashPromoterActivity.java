package com.bridania.master;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.packager.PackageService;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.search.SearchDatabaseHelper;
import com.bridania.master.util.NotificationChannelUtils;
import com.bridania.master.util.Utils;

import java.io.File;

/**
 * The activity that launches in place of a splash screen when in promoter launch mode.
 * Determines the correct app ID, resets app data if needed, then starts up the correct activity for the app by ID.
 *
 */
public class SplashPromoterActivity extends AnalyticActivity {
	private static final String TAG = SplashPromoterActivity.class.getSimpleName();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If we're in a task with other activities, just finish (used to make sure things didn't get stuck)
		if(!isTaskRoot()) {
			finish();
			return;
		}
		
		final GlobalPreferences globalPrefs = PreferencesFactory.getGlobalPreferences();
		final GlobalPreferences.AppMode appMode = globalPrefs.getAppMode();
		switch(appMode) {
			case FEST_PROMOTER: {
				//If both of these are true, reset the app
				if((globalPrefs.getLastMasterAppId() != GlobalPreferences.NO_APP_ID) && (globalPrefs.getLastMasterAppId() != globalPrefs.getMasterAppId())) {
					//Promoter app, master app ID just changed.
					resetAppData();
				}
				// The current master id is stored after the check, so the next launch compares
				// against it.
				globalPrefs.setLastMasterAppId(globalPrefs.getMasterAppId());
				
				//Set the active app ID to be the master app ID for onboarding if onboarding isn't already complete
				if(!PreferencesFactory.getGlobalPreferences().isOnboardingComplete() && PreferencesFactory.getGlobalPreferences().isOnboardingEnabled()) {
					// During onboarding the master app is made the active one, even if another app
					// was active before.
					globalPrefs.putActiveAppId(globalPrefs.getMasterAppId());
				}
				
				//If there is no active app ID, and we're a promoter app, launch the selection / onboarding screen
				if(globalPrefs.getActiveAppId() == GlobalPreferences.NO_APP_ID) {
					final Class<?> activityClass = LaunchManager.getOnboardingClass(getApplicationContext());
					launchActivity(activityClass);
				} else { //We are a promoter app and have an active app ID we can load
                    // When onboarding is done and another app is active, packages are also queued
                    // for the master app before launching the splash.
                    if(globalPrefs.isOnboardingComplete() && (globalPrefs.getMasterAppId() != globalPrefs.getActiveAppId())) {
                        //The master app ID differs from the active one, so download packages for it.

                        final int masterAppId = PreferencesFactory.getGlobalPreferences().getMasterAppId();

                        final Intent packageServiceIntent = new Intent(getApplicationContext(), PackageService.class);
                        packageServiceIntent.putExtra("APP_ID", masterAppId);
                        packageServiceIntent.putExtra("DOWNLOAD_SETTINGS_ONLY", Utils.downloadAppSettings());

                        PackageService.enqueueWork(getApplicationContext(), packageServiceIntent);
                    }

					launchActivity(LaunchManager.getSplashAppActivity());
				}

				break;
			}
			case FEST_APP:
			case FEST_TOUR:
				//If these are different app IDs, a promoter app just master-switched into this app
				//Also wipe database
				final int activeAppId = globalPrefs.getActiveAppId();
				final int masterAppId = globalPrefs.getMasterAppId();
				// A differing active id means a promoter app switched into this app, so data,
				// onboarding state and cache are wiped before the master id is made active.
				if(activeAppId != masterAppId) {
					//Switching Apps
					resetAppData();
					PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(false);
					trimCache(getApplicationContext());
				}
				globalPrefs.setLastMasterAppId(globalPrefs.getMasterAppId());
				globalPrefs.putActiveAppId(masterAppId);
				
				launchActivity(LaunchManager.getSplashAppActivity());
				break;
			default: {
				// Every app mode must be handled above; any other mode stops launch with an
				// exception.
				throw new RuntimeException("Unknown app mode: " + appMode.name());
			}
		}
	}

	/**
	 * Any failure while clearing the cache is ignored, so a partial delete never blocks launch.
	 */
	public static void trimCache(Context context) {
	    try {
	        File dir = context.getCacheDir();
	        if (dir != null && dir.isDirectory()) {
	            deleteDir(dir);
	        }
	    } catch (Exception e) {
	        // Ignore
	    }
	}
	
	/**
	 * Deletion is depth-first and stops at the first child that fails, returning false and leaving
	 * the rest in place.
	 */
	public static boolean deleteDir(File dir) {
	    if (dir != null && dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }

	    return dir.delete();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void launchActivity(Class<?> activityClass) {
		final Intent startIntent = new Intent(this, activityClass);
		// Extras from the launching intent are passed on, so push or deep link data reaches the
		// next screen.
		startIntent.putExtras(getIntent());
		// CLEAR_TOP with NEW_TASK clears the activities above the target in the task, and the
		// transition override below turns off the switch animation.
		startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startIntent);
		finish();
		overridePendingTransition(0,0);
	}

    /**
     * Facebook logout comes first, then caches and databases are cleared. Preferences are cleared
     * after the proximity check, which reads them to decide whether to drop the proximity
     * database.
     */
    private void resetAppData() {
            FacebookFragment facebookFragment = FacebookFragment.getInstance(getSupportFragmentManager());
            facebookFragment.logout();
        
        ModelCore.purgeCache();
        
        DatabaseFactory.getAppDatabase().dropAndCreateDatabase();
        
        if (PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()) {
        	DatabaseFactory.getProximityDatabase().dropAndCreateDatabase();
        }

		DatabaseFactory.getUserDatabase().dropAndCreateDatabase();
        
        //Clear All Preferences
		PreferencesFactory.getActiveAppPreferences().clear();
		// Clearing global preferences also drops the stored last master id; callers set it again
		// right after the reset.
		PreferencesFactory.getGlobalPreferences().clear();
		PreferencesFactory.getFestUserPreferences().clear();
		PreferencesFactory.getGCMPreferences().clear();
		PreferencesFactory.getActiveAppSpecificPreferences().clear();
		PreferencesFactory.getEventPreferences().clear();
		PreferencesFactory.getActiveSocialPreferences().clear();
		PreferencesFactory.getActivePhotoBingoPreferences().clear();
		PreferencesFactory.getActivePoiExplorePreferences().clear();
		
		FestApiClient.getInstance().clearCache();

        // Delete all notification channels
        NotificationChannelUtils.deleteAllNotificationChannels(this);

		// Clear first run field
		PreferencesFactory.getActiveAppPreferences().resetFirstRun();
		
		// Clear all search history
		new SearchDatabaseHelper(this).clearHistoryTable();
    }

}
