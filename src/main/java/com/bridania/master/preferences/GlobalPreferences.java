/*
 * Answers two kinds of question from two files opened in the constructor. Build settings go
 * through config(), which prefers a string in "build_config" and otherwise uses a string resource,
 * and then parse that text to an enum, an int or a flag. App state, such as the active app id,
 * onboarding, the device id and notification and unit choices, lives in the "global" file through
 * the base class's text-valued helpers.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridania.master.R;

import java.util.UUID;

/**
 * Settings of the build and the app-wide state kept between runs. A build setting comes from the
 * config resources unless the "build_config" preferences (which clear() leaves alone) override it.
 */
public class GlobalPreferences extends BasePreferences {

    /**
     * Returned by the app id getters when nothing is stored, so callers compare against it to
     * detect that no app is chosen.
     */
    public static final int NO_APP_ID = -999;

    public enum AppMode {FEST_PROMOTER, FEST_APP, FEST_TOUR}

    public enum MenuMode {SLIDEIN, NONE}

    public enum LaunchMode {LANDING, DISCOVER}

    public enum SyncMode {NONE, NOVA}

    public enum RadioParseMode {NONE, DEFAULT, OSL, IHEART}

    public static final String BUILD_CONFIG = "build_config";

    /**
     * Read with SharedPreferences.getString directly, so each override must be stored as a string;
     * a value of another type under a key would throw ClassCastException.
     */
    private final SharedPreferences mBuildConfig;

    GlobalPreferences(Context context) {
        super(context, "global");
        mBuildConfig = context.getSharedPreferences(BUILD_CONFIG, Context.MODE_PRIVATE);
    }

    private String config(String key, int defaultRes) {
        // The resource default is resolved on every call, even when an override is present,
        // because Java evaluates the argument first.
        return mBuildConfig.getString(key, mContext.getString(defaultRes));
    }

    private boolean configFlag(String key, int defaultRes) {
        // Boolean.parseBoolean is true only for "true" in any case, so "1" gives false here,
        // unlike getBoolean in the base class.
        return Boolean.parseBoolean(config(key, defaultRes));
    }

    // Build settings

    public AppMode getAppMode() {
        // valueOf needs the exact constant name, e.g. "FEST_APP"; lowercase "fest_app" or any
        // other text throws IllegalArgumentException.
        return AppMode.valueOf(config("AppMode", R.string.config_app_mode));
    }

    public boolean isPromoterApp() {
        return getAppMode() == AppMode.FEST_PROMOTER;
    }

    public MenuMode getMenuMode() {
        return MenuMode.valueOf(config("MenuMode", R.string.config_menu_mode));
    }

    public LaunchMode getLaunchMode() {
        return LaunchMode.valueOf(config("LaunchMode", R.string.config_launch_mode));
    }

    public SyncMode getSyncMode() {
        return SyncMode.valueOf(config("SyncMode", R.string.config_sync_mode));
    }

    public RadioParseMode getRadioParseMode() {
        return RadioParseMode.valueOf(config("RadioParseMode", R.string.config_radio_parse_mode));
    }

    public int getMasterAppId() {
        // Integer.parseInt throws NumberFormatException when the override or the resource is not a
        // whole number.
        return Integer.parseInt(config("MasterAppId", R.string.config_master_app_id));
    }

    public String getServerHost() {
        return config("ServerHost", R.string.config_server_host);
    }

    public String getCitizenHost() {
        return config("CitizenHost", R.string.config_citizen_host);
    }

    public String getAssetsHost() {
        return config("AssetsHost", R.string.config_assets_host);
    }

    public String getPresenceUrl() {
        return config("PresenceUrl", R.string.config_presence_url);
    }

    public boolean isDownloadSettingsOnly() {
        return configFlag("DownloadSettingsOnly", R.string.config_download_settings_only);
    }

    public String getAppDatabaseName() {
        return config("AppDatabaseName", R.string.config_app_database_name);
    }

    public String getFestivalName() {
        return config("FestivalName", R.string.config_festival_name);
    }

    public String getFeedbackEmailAddress() {
        return config("FeedbackEmailAddress", R.string.config_feedback_email_address);
    }

    public String getAppSurveyUrl() {
        return config("AppSurveyUrl", R.string.config_app_survey_url);
    }

    public String getPushNotificationPreffix() {
        return config("PushNotificationPrefix", R.string.config_push_notification_prefix);
    }

    public boolean isOnboardingEnabled() {
        return configFlag("OnboardingEnabled", R.string.config_onboarding_enabled);
    }

    public boolean hasActionBarLogoEnabled() {
        return configFlag("ActionBarLogoEnabled", R.string.config_action_bar_logo_enabled);
    }

    public boolean shouldShowOnsiteAlert() {
        return configFlag("ShowOnsiteAlert", R.string.config_show_onsite_alert);
    }

    public boolean isSyncMyScheduleEnabled() {
        return configFlag("SyncMyScheduleEnabled", R.string.config_sync_my_schedule_enabled);
    }

    public boolean handleAddToScheduleInArtist() {
        return configFlag("AddToScheduleInArtist", R.string.config_add_to_schedule_in_artist);
    }

    public boolean hasClickableLineupPartners() {
        return configFlag("ClickableLineupPartners", R.string.config_clickable_lineup_partners);
    }

    public boolean isTicketsRemainingEnabled() {
        return configFlag("TicketsRemainingEnabled", R.string.config_tickets_remaining_enabled);
    }

    // State

    public int getActiveAppId() {
        // Written through putLong as text and read back through getLong and a cast, so a stored
        // "42" gives 42 and a missing key gives NO_APP_ID.
        return getInt("ActiveAppId", NO_APP_ID);
    }

    public void putActiveAppId(int appId) {
        putLong("ActiveAppId", appId);
    }

    public int getLastMasterAppId() {
        return getInt("LastMasterAppId", NO_APP_ID);
    }

    public void setLastMasterAppId(int appId) {
        putLong("LastMasterAppId", appId);
    }

    public boolean isOnboardingComplete() {
        return getBoolean("OnboardingComplete", false);
    }

    public void setOnboardingCompleted(boolean completed) {
        putBoolean("OnboardingComplete", completed);
    }

    public boolean isAgeGateComplete() {
        return getBoolean("AgeGateComplete", false);
    }

    /**
     * A random id made on first use and kept.
     */
    public synchronized String getDeviceId() {
        // Synchronized so two first calls on this object cannot each create and store a different
        // UUID; apply() updates memory at once, so the next read finds the stored id.
        String deviceId = getString("DeviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            putString("DeviceId", deviceId);
        }
        return deviceId;
    }

    public void setLatitude(double latitude) {
        // Stored as Double.toString text, e.g. 51.5 becomes "51.5".
        putString("Latitude", String.valueOf(latitude));
    }

    public void setLongitude(double longitude) {
        putString("Longitude", String.valueOf(longitude));
    }

    public boolean isOnSiteNotificationsEnabled() {
        return getBoolean("OnSiteNotificationsEnabled", false);
    }

    public void setOnSiteNotificationsEnabled(boolean enabled) {
        putBoolean("OnSiteNotificationsEnabled", enabled);
    }

    public boolean arePushNotificationsEnabled() {
        // Defaults to true, unlike the other state flags here, so push stays on until it is
        // explicitly turned off.
        return getBoolean("PushNotificationsEnabled", true);
    }

    public void setPushNotificationsEnabled(boolean enabled) {
        putBoolean("PushNotificationsEnabled", enabled);
    }

    public boolean isWeatherCelsius() {
        // A choice stored in the state file wins; only when none is stored does the build setting,
        // override or resource, decide.
        return getBoolean("WeatherCelsius", configFlag("WeatherCelsius", R.string.config_weather_celsius));
    }

    public void setWeatherCelcius(boolean celsius) {
        putBoolean("WeatherCelsius", celsius);
    }

    public boolean is24HourTimeEnabled() {
        // Read only from the build settings, not from the state file, unlike isWeatherCelsius.
        return configFlag("TwentyFourHourTimeEnabled", R.string.config_24_hour_time_enabled);
    }

    public String getSpotifyApiHost() {
        return config("SpotifyApiHost", R.string.config_spotify_api_host);
    }

    public String getSpotifyWebApiHost() {
        return config("SpotifyWebApiHost", R.string.config_spotify_web_api_host);
    }

    public String getSoundcloudApiHost() {
        return config("SoundcloudApiHost", R.string.config_soundcloud_api_host);
    }

    /**
     * The CoLocator server's address, to which the app key is appended.
     */
    public String getCoLocatorUrl() {
        return config("CoLocatorUrl", R.string.config_colocator_url);
    }
}
