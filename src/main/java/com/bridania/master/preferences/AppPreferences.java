/*
 * Wraps one app's preference store, named "app_" plus the app id. storeSettings copies every key
 * of the downloaded settings object in as text, and the typed getters read those keys back with a
 * default each, so a setting the server omits falls back to that default. The same store keeps the
 * app's own state, such as the first-run flag PackageService clears after a successful download,
 * sync credentials and completed forms. Object-valued settings are kept as JSON text and parsed
 * again on each read.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.graphics.Color;

import com.bridania.master.R;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The settings of one app, as its content server hands them out (stored by storeSettings), and
 * the app's own state.
 */
public class AppPreferences extends BasePreferences {

    public enum LineupTab {LINEUP, MY_SCHEDULE}

    public enum SocialTab {SOCIAL, NOTIFICATIONS}

    /**
     * Declaration order is the default tab order: ARTIST_SCHEDULE 0, ARTIST_ABOUT 1,
     * STAGE_SCHEDULE 2, STAGE_ABOUT 3, so reordering the constants changes the default sort.
     */
    public enum ProfileTab {ARTIST_SCHEDULE, ARTIST_ABOUT, STAGE_SCHEDULE, STAGE_ABOUT}

    private final int mAppId;

    AppPreferences(Context context, int appId) {
        // For example, app 7 uses the name "app_7", so each app id keeps its own values.
        super(context, "app_" + appId);
        mAppId = appId;
    }

    public int getAppId() {
        return mAppId;
    }

    /**
     * Keeps every value of the downloaded settings object under its key, as text.
     */
    public void storeSettings(JSONObject settings) {
        android.content.SharedPreferences.Editor editor = mPrefs.edit();
        // Keys missing from a new download are not removed, so values from an earlier download
        // stay in place.
        Iterator<String> keys = settings.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Numbers, booleans and nested objects are all kept as text, so {"ShowCountdown":
            // true, "PresenceExpoId": 42} stores "true" and "42". A JSON null becomes
            // putString(key, null), which SharedPreferences treats as removing the key, so the
            // getter's default applies again.
            editor.putString(key, settings.isNull(key) ? null : settings.opt(key).toString());
        }
        // apply updates the in-memory values at once and writes to disk later.
        editor.apply();
    }

    public boolean isFirstRun() {
        // True until setFirstRun(false), which PackageService calls only after a successful
        // download; resetFirstRun brings the first-run state back.
        return getBoolean("FirstRun", true);
    }

    public void setFirstRun(boolean firstRun) {
        putBoolean("FirstRun", firstRun);
    }

    public void resetFirstRun() {
        setFirstRun(true);
    }

    public long getSplashDisplayTime() {
        return getLong("SplashDisplayTime", 2000);
    }

    /**
     * The festival's time zone id (e.g. "Europe/London"); UTC when the settings name none.
     */
    public String getTimeZone() {
        return getString("TimeZone", "UTC");
    }

    public int getAccentColor() {
        // The stored value must be a form Color.parseColor accepts, such as "#RRGGBB" or
        // "#AARRGGBB"; anything else makes it throw IllegalArgumentException.
        return Color.parseColor(getString("AccentColor", "#E91E63"));
    }

    /**
     * The order slug of a store, from the LiveOrderSlugs object of the settings; null when the
     * store has none.
     */
    public String getLiveOrderSlug(String storeId) {
        JSONObject slugs = getJSONObject("LiveOrderSlugs");
        // isNull is true both for an absent key and a JSON null, so both give null; for example
        // {"12":"main-bar"} gives "main-bar" for "12" and null for "13".
        return slugs == null || slugs.isNull(storeId) ? null : slugs.optString(storeId);
    }

    private JSONObject getJSONObject(String key) {
        // Parsed again on every call; a missing value, malformed text or a non-object such as an
        // array gives null instead of an exception.
        try {
            String value = getString(key, null);
            return value == null ? null : new JSONObject(value);
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    public String getPresenceConfigurationEtag() {
        return getString("PresenceConfigurationEtag", null);
    }

    public void setPresenceConfigurationEtag(String etag) {
        putString("PresenceConfigurationEtag", etag);
    }

    /**
     * The flags for one-time token posts start false and stay as last set.
     */
    public boolean postedPushTokenToCitizen() {
        return getBoolean("PostedPushTokenToCitizen", false);
    }

    public void setPostedPushTokenToCitizen(boolean posted) {
        putBoolean("PostedPushTokenToCitizen", posted);
    }

    public boolean didPostTokenToCoLocator() {
        return getBoolean("PostedTokenToCoLocator", false);
    }

    public void setPostedTokenToCoLocator(boolean posted) {
        putBoolean("PostedTokenToCoLocator", posted);
    }

    public boolean isSyncLoggedIn() {
        return getBoolean("SyncLoggedIn", false);
    }

    public void setSyncLoggedIn(boolean loggedIn) {
        putBoolean("SyncLoggedIn", loggedIn);
    }

    public String getSyncUsername() {
        return getString("SyncUsername", null);
    }

    public void setSyncUsername(String username) {
        putString("SyncUsername", username);
    }

    public String getSyncPassword() {
        return getString("SyncPassword", null);
    }

    public void setSyncPassword(String password) {
        putString("SyncPassword", password);
    }

    public String getFirebaseAppIdAndroid() {
        // Without a downloaded value this falls back to the id built into the app's resources.
        return getString("FirebaseAppIdAndroid", mContext.getString(R.string.config_firebase_app_id_android));
    }

    public String getLokaliseProjectId() {
        return getString("LokaliseProjectId", "");
    }

    public String getLokaliseApiToken() {
        return getString("LokaliseApiToken", "");
    }

    public String getParseApplicationId() {
        return getString("ParseApplicationId", "");
    }

    public String getParseClientKey() {
        return getString("ParseClientKey", "");
    }

    public String getCitizenAppId() {
        return getString("CitizenAppId", "");
    }

    /**
     * Null when the app does not use Citizen.
     */
    public String getCitizenAppToken() {
        return getString("CitizenAppToken", null);
    }

    public String getGcmSenderId() {
        return getString("GcmSenderId", "");
    }

    public long getPresenceExpoId() {
        // Gives -1 when the settings carry no expo id, unlike the 0 that getDiscoverPoiCategoryId
        // falls back to.
        return getLong("PresenceExpoId", -1);
    }

    public String getPresenceToken() {
        return getString("PresenceToken", "");
    }

    public boolean isLocationSharingEnabled() {
        return getBoolean("LocationSharingEnabled", false);
    }

    public boolean isScheduleSharingEnabled() {
        return getBoolean("ScheduleSharingEnabled", false);
    }

    public String getCoLocatorAppKey() {
        return getString("CoLocatorAppKey", "");
    }

    public String getAxsPartnerId() {
        return getString("AxsPartnerId", "");
    }

    public String getAxsClientId() {
        return getString("AxsClientId", "");
    }

    public String getAxsClientSecret() {
        return getString("AxsClientSecret", "");
    }

    public String getSpotifyPlaylistUri() {
        return getString("SpotifyPlaylistUri", "");
    }

    public String getSoundcloudPlaylistUrl() {
        return getString("SoundcloudPlaylistUrl", "");
    }

    public String getTicketUrl() {
        return getString("TicketUrl", "");
    }

    public String getDiscoverLogoWebUrl() {
        return getString("DiscoverLogoWebUrl", "");
    }

    /**
     * OnboardingManager adds the Spotify page only when this is non-empty, so the empty default
     * leaves the page out.
     */
    public String getSpotifyClientId() {
        return getString("SpotifyClientId", "");
    }

    public String getSponsorWebUrl() {
        return getString("SponsorWebUrl", "");
    }

    public String getBuyTicketsDeepLink() {
        return getString("BuyTicketsDeepLink", "");
    }

    public String getLiveChatUrl() {
        return getString("LiveChatUrl", "");
    }

    public String getLiveChatPushBaseUrl() {
        return getString("LiveChatPushBaseUrl", "");
    }

    public String getLiveReservationsUrl() {
        return getString("LiveReservationsUrl", "");
    }

    public String getRadioInfoUrl() {
        return getString("RadioInfoUrl", "");
    }

    public String getRadioStreamUrl() {
        return getString("RadioStreamUrl", "");
    }

    public boolean getTrackScheduleEnabled() {
        return getBoolean("TrackScheduleEnabled", false);
    }

    public boolean hasProximityFrameworkEnabled() {
        return getBoolean("ProximityFrameworkEnabled", false);
    }

    public boolean hasUseMasterAppNewsEnabled() {
        return getBoolean("UseMasterAppNewsEnabled", false);
    }

    /**
     * Turns on the push tag page in onboarding; like the other flags here, it is off unless the
     * settings set it.
     */
    public boolean hasPushTagsEnabled() {
        return getBoolean("PushTagsEnabled", false);
    }

    public boolean showResetMap() {
        return getBoolean("ShowResetMap", false);
    }

    public boolean showFacebookLogin() {
        return getBoolean("ShowFacebookLogin", false);
    }

    public boolean hasBuyTicketsDeepLink() {
        return getBoolean("HasBuyTicketsDeepLink", false);
    }

    public boolean hasLikesEnabled() {
        return getBoolean("LikesEnabled", false);
    }

    public boolean hasTicketListViewText() {
        return getBoolean("TicketListViewText", false);
    }

    public boolean hideEventTypeColor() {
        return getBoolean("HideEventTypeColor", false);
    }

    public boolean hidePhotobingoRandomBtn() {
        return getBoolean("HidePhotobingoRandomBtn", false);
    }

    public boolean hideTicketsInCountdown() {
        return getBoolean("HideTicketsInCountdown", false);
    }

    public boolean isArtistSharingEnabled() {
        return getBoolean("ArtistSharingEnabled", false);
    }

    public boolean isStageSharingEnabled() {
        return getBoolean("StageSharingEnabled", false);
    }

    public boolean isFilteringTypelistToWhen() {
        return getBoolean("FilteringTypelistToWhen", false);
    }

    public boolean isLineupSponsorsEnabled() {
        return getBoolean("LineupSponsorsEnabled", false);
    }

    public boolean isPOISponsorsEnabled() {
        return getBoolean("POISponsorsEnabled", false);
    }

    public boolean isTbdEventsEnabled() {
        return getBoolean("TbdEventsEnabled", false);
    }

    public boolean getEventReviewsEnabled() {
        return getBoolean("EventReviewsEnabled", false);
    }

    public boolean getEventTitleEnabled() {
        return getBoolean("EventTitleEnabled", false);
    }

    public boolean getRadioHistoryEnabled() {
        return getBoolean("RadioHistoryEnabled", false);
    }

    public boolean getRadioSharingEnabled() {
        return getBoolean("RadioSharingEnabled", false);
    }

    public boolean getShouldRemoveMySchedule() {
        return getBoolean("ShouldRemoveMySchedule", false);
    }

    public boolean getShouldShowSponsorMenuItem() {
        return getBoolean("ShowSponsorMenuItem", false);
    }

    public boolean getShowAssociatedPerformers() {
        return getBoolean("ShowAssociatedPerformers", false);
    }

    public boolean getShowSelectedDayEvents() {
        return getBoolean("ShowSelectedDayEvents", false);
    }

    public boolean getTimesShowToday() {
        return getBoolean("TimesShowToday", false);
    }

    public boolean shouldLivechatBackOpenDrawer() {
        return getBoolean("LivechatBackOpenDrawer", false);
    }

    public boolean shouldShowCountdown() {
        return getBoolean("ShowCountdown", false);
    }

    public boolean shouldShowCustomTextInMarquee() {
        return getBoolean("ShowCustomTextInMarquee", false);
    }

    public boolean shouldShowTwitterHashtagInCountdown() {
        return getBoolean("ShowTwitterHashtagInCountdown", false);
    }

    public boolean showScheduleCounts() {
        return getBoolean("ShowScheduleCounts", false);
    }

    public boolean soundcloudDiscoverEnabled() {
        return getBoolean("SoundcloudDiscoverEnabled", false);
    }

    public boolean hasCompletedForm(int appFormId) {
        // One key per form, so form 5 is kept as "CompletedForm5"; no method here clears it.
        return getBoolean("CompletedForm" + appFormId, false);
    }

    public void setCompletedForm(int appFormId) {
        putBoolean("CompletedForm" + appFormId, true);
    }

    public int getDiscoverPoiCategoryId() {
        return getInt("DiscoverPoiCategoryId", 0);
    }

    public String getTwitterHashName() {
        return getString("TwitterHashName", "");
    }

    public String getFacebookAppId() {
        return getString("FacebookAppId", "");
    }

    /**
     * The place of a profile tab among its page's tabs; by default Schedule comes before About.
     */
    public int getProfileTabSortOrder(ProfileTab tab) {
        // For example, STAGE_ABOUT reads the key "ProfileTabSortOrderSTAGE_ABOUT" and defaults to
        // 3.
        return getInt("ProfileTabSortOrder" + tab.name(), tab.ordinal());
    }

    /**
     * Adds the form page to onboarding, after the push tag page.
     */
    public boolean hasOnboardingFormEnabled() {
        return getBoolean("OnboardingFormEnabled", false);
    }

    /**
     * Adds the live story page to onboarding, after the form page.
     */
    public boolean hasLiveStoryEnabled() {
        return getBoolean("LiveStoryEnabled", false);
    }

    /**
     * The presence configuration last fetched (JSON), null before the first.
     */
    public String getPresenceConfiguration() {
        return getString("PresenceConfiguration", null);
    }

    public void setPresenceConfiguration(String configuration) {
        putString("PresenceConfiguration", configuration);
    }
}
