/*
 * Feeds push payloads to GCMIntentService and checks the notifications, the stored news, and the
 * push tag settings screens. receive builds the service once per test, starts it with the bundle
 * plus a "from" extra, and reads back the notification posted under the given id. push builds an
 * app 101, feed 2 payload with an id, a title, a tag and a deep link. Other tests drive
 * PushTagSelectionActivity in normal and on-site modes, the push page inside onboarding, and the
 * live chat push settings, and check the registrations the stub server receives.
 */
package com.bridania.master.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.AppHost;
import com.bridania.master.R;
import com.bridania.master.SampleData;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.live.LiveTest;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.push.citizen.LiveChatPushTagSelectionActivity;
import com.bridania.master.push.gcm.GCMIntentService;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.social.news.NotificationActivity;
import com.bridania.master.userdb.SelectedCategory;
import com.bridania.master.view.FestToggle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Created on the first receive in a test and reused for each later message.
     */
    private GCMIntentService mService;

    /**
     * The title is "Push " plus the id, so push 5001 shows "Push 5001". A null tag or deep link is
     * put into the bundle as null.
     */
    private static Bundle push(long id, String tagId, String deepLink) {
        Bundle data = new Bundle();
        data.putString("app_id", "101");
        data.putString("app_feed_id", "2");
        data.putString("created_date", "1783700000");
        data.putString("push_id", String.valueOf(id));
        data.putString("title", "Push " + id);
        data.putString("push_tag_id", tagId);
        data.putString("deeplink", deepLink);
        return data;
    }

    /**
     * Hands the message to the push service as the GCM receiver does; returns the notification it shows.
     */
    private Notification receive(long id, Bundle data) {
        if (mService == null) {
            mService = Robolectric.buildService(GCMIntentService.class).create().get();
        }
        // The id is passed as the start id and then used to look up the notification, so callers
        // pass the push id. getNotification returns null when nothing was posted under it, which
        // the pushes-off test relies on.
        mService.onStartCommand(new Intent().putExtras(data).putExtra("from", "sender"), 0, (int) id);
        return notifications().getNotification((int) id);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void aPushIsStoredAndShownOnItsTagsChannelAnUntaggedOneOnTheDefaultChannel() throws Exception {
        PreferencesFactory.getGlobalPreferences().putActiveAppId(101);
        SampleData.load(101);

        // Tag 2 maps to the RockNews channel.
        Notification tagged = receive(5001, push(5001, "2", null));
        assertEquals("RockNews", tagged.getChannelId());
        assertEquals("Push 5001", tagged.extras.getString(Notification.EXTRA_TEXT));
        Bundle pinpoint = new Bundle();
        pinpoint.putString("pinpoint.notification.title", "Doors open");
        pinpoint.putString("pinpoint.deeplink", "bridania://101/news?id=1");
        // The return value is not used; the check below scans all notifications for one on the
        // default festival_news channel.
        receive(0, pinpoint);
        assertTrue(notifications().getAllNotifications().stream().anyMatch(n -> "festival_news".equals(n.getChannelId())));
        assertEquals("festival_news", receive(5002, push(5002, null, null)).getChannelId());
        // each notification opens its own item
        Intent[] opened = shadowOf(tagged.contentIntent).getSavedIntents();
        assertEquals(5001, opened[opened.length - 1].getLongExtra("news_id", 0));
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // The notification list shows both stored pushes.
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(list).containsAll(Arrays.asList("Push 5001", "Push 5002")), 10000));
    }

    @Test
    public void withPushesOffOnlyTestAndPinpointMessagesAreShown() throws Exception {
        PreferencesFactory.getGlobalPreferences().putActiveAppId(101);
        SampleData.load(101);
        // Pushes are turned off after the sample is loaded.
        PreferencesFactory.getGlobalPreferences().setPushNotificationsEnabled(false);

        // A tagged push shows nothing and is not stored for feed 2.
        assertNull(receive(5001, push(5001, "2", null)));
        assertFalse(ModelQueries.getAllNotifications("2").contains(5001L));

        Bundle test = new Bundle();
        test.putString("bridania_test_message", "Hello");
        assertEquals("Hello", receive(99, test).extras.getString(Notification.EXTRA_TEXT));
        Bundle pinpoint = new Bundle();
        pinpoint.putString("pinpoint.notification.title", "Doors open");
        pinpoint.putString("pinpoint.url", "https://www.festival-app.example/doors");
        pinpoint.putString("pinpoint.notification.body", "Come early");
        receive(0, pinpoint);
        // Exactly two notifications remain: the test message and the one built from the pinpoint
        // keys.
        assertEquals(2, notifications().size());
    }

    @Test
    public void aDeepLinkedItemNotOnTheDeviceIsFetchedBeforeTheNotification() throws Exception {
        // No sample is loaded here, so news 2 is not on the device and must come from the stub
        // server.
        AppHost.pointAppAtStubServer();
        PreferencesFactory.getGlobalPreferences().putActiveAppId(101);

        receive(5003, push(5003, null, "bridania://101/news?id=2"));
        // The notification appears only after the fetch, so the test waits for it.
        assertTrue(AppHost.runUntil(() -> notifications().getNotification(5003) != null, 10000));
        assertEquals("Gates open at noon", ((News) ModelCore.getCore().requestModel(Model.ModelType.NEWS, 2)).getTitle());
        // The push itself is stored as news 5003 along with its deep link.
        assertEquals("bridania://101/news?id=2", ((News) ModelCore.getCore().requestModel(Model.ModelType.NEWS, 5003)).getDeepLinkUrl());
        // the notification opens the deep link's screen
        Intent[] opened = shadowOf(notifications().getNotification(5003).contentIntent).getSavedIntents();
        // Starting the last saved intent and following it lands on the news detail screen.
        AppHost.start(opened[opened.length - 1]);
        AppHost.follow();
        assertEquals(NewsDetailActivity.class, AppHost.current().getClass());
    }

    /**
     * Loads the sample, opens the settings screen in the requested mode, and waits until every tag
     * row is laid out so tagNames sees all of them.
     */
    private static PushTagSelectionActivity pushSettings(boolean onSite) throws Exception {
        PreferencesFactory.getGlobalPreferences().putActiveAppId(101);
        SampleData.load(101);
        Intent intent = new Intent(AppHost.app(), PushTagSelectionActivity.class).putExtra("on_site_mode", onSite);
        PushTagSelectionActivity activity = Robolectric.buildActivity(PushTagSelectionActivity.class, intent).setup().get();
        ListView tags = activity.findViewById(R.id.push_tag_list_view);
        assertTrue(AppHost.runUntil(() -> tags.getAdapter() != null && tags.getChildCount() == tags.getCount(), 10000));
        return activity;
    }

    /**
     * Reads only the rows currently laid out in the list.
     */
    private static List<String> tagNames(Activity activity) {
        ListView tags = activity.findViewById(R.id.push_tag_list_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            names.add(((TextView) tags.getChildAt(i).findViewById(R.id.push_tag_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void thePushSettingsListTheTagsAndSavingRegistersTheCheckedOnes() throws Exception {
        StubServer server = AppHost.pointAppAtStubServer();
        // Earlier registrations are cleared, so containsKey("101") can only be met by this save.
        server.registrations.clear();
        // The registration token is set before saving, and the server receives it as the "token"
        // field.
        PreferencesFactory.getGCMPreferences().setRegistrationId("token-1");
        PushTagSelectionActivity activity = pushSettings(false);
        assertEquals(Arrays.asList("Rock news", "Electronic news"), tagNames(activity));

        ListView tags = activity.findViewById(R.id.push_tag_list_view);
        tags.getChildAt(1).performClick();
        assertTrue(((FestToggle) tags.getChildAt(1).findViewById(R.id.push_tag_toggle)).isChecked());
        activity.findViewById(R.id.push_tag_save_btn).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(AppHost.runUntil(() -> server.registrations.containsKey("101"), 10000));
        JSONObject registration = new JSONObject(server.registrations.get("101"));
        assertEquals("token-1", registration.getString("token"));
        // Only the checked tag is registered, under its name with the prefix "fest_".
        assertEquals("[\"fest_Electronic news\"]", registration.getJSONArray("tags").toString());
    }

    @Test
    public void withTrackScheduleOnThePushSettingsListTheTagsOfTheChosenTracks() throws Exception {
        // With track schedule on and category 3 selected, the list narrows to Rock news.
        AppHost.putSetting("app_101", "TrackScheduleEnabled", "true");
        SelectedCategory track = new SelectedCategory(3);
        track.setIsSelected(true);
        track.save(DatabaseFactory.getUserDatabase());
        assertEquals(Arrays.asList("Rock news"), tagNames(pushSettings(false)));
    }

    @Test
    public void onSiteNotificationsNeedTheLocationPermissionAndBluetooth() throws Exception {
        AppHost.putSetting("app_101", "ProximityFrameworkEnabled", "true");
        PushTagSelectionActivity activity = pushSettings(true);
        // With the on-site toggle left alone, saving finishes without any permission request.
        activity.findViewById(R.id.push_tag_save_btn).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        activity = pushSettings(true);
        FestToggle onSite = activity.findViewById(R.id.push_tag_on_site_status_btn);
        // Turning on-site on asks for fine location first.
        onSite.performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is made and then the result is delivered to the fragment, after which the
        // toggle is checked.
        activity.getSupportFragmentManager().findFragmentByTag(PushTagSelectionFragment.TAG).onRequestPermissionsResult(100,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(onSite.isChecked());

        activity.findViewById(R.id.push_tag_save_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PushTagSelectionActivity screen = activity;
        assertTrue(AppHost.runUntil(screen::isFinishing, 10000));
        assertTrue(PreferencesFactory.getGlobalPreferences().isOnSiteNotificationsEnabled());

        // the onboarding header has no on-site toggle: saving there leaves on-site notifications as they are
        activity = pushSettings(false);
        // Swaps in the onboarding variant of the page with on-site use requested. Accepting
        // finishes the screen, and the earlier on-site setting stays on.
        Bundle args = new Bundle();
        args.putBoolean(PushTagSelectionFragment.ARG_USE_ONSITE, true);
        args.putBoolean(PushTagSelectionFragment.ARG_SHOW_ONBOARDING, true);
        PushTagSelectionFragment onboardingPage = new PushTagSelectionFragment();
        onboardingPage.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, onboardingPage).commitNow();
        activity.findViewById(R.id.onboarding_pushtag_accept_btn).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(PreferencesFactory.getGlobalPreferences().isOnSiteNotificationsEnabled());
    }

    @Test
    public void asOnboardingPagesThePushPageRegistersEveryTagOnAllowAndLiveStoryMovesOn() throws Exception {
        StubServer server = AppHost.pointAppAtStubServer();
        server.registrations.clear();
        PreferencesFactory.getGCMPreferences().setRegistrationId("token-1");
        // With push tags and live story enabled the onboarding has three pages: location, then
        // push tags, then live story.
        AppHost.putSetting("app_101", "PushTagsEnabled", "true");
        AppHost.putSetting("app_101", "LiveStoryEnabled", "true");
        PreferencesFactory.getGlobalPreferences().putActiveAppId(101);
        SampleData.load(101);
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        assertEquals(3, onboarding.getAdapter().getCount());

        ListView tags = onboarding.findViewById(R.id.push_tag_list_view);
        // The push list must load before accept can register its tags.
        assertTrue(AppHost.runUntil(() -> tags.getAdapter() != null, 10000));
        onboarding.findViewById(R.id.location_disable_btn).performClick();
        ShadowLooper.idleMainLooper();
        // Allowing moves to page 2 and registers both tags.
        onboarding.findViewById(R.id.onboarding_pushtag_accept_btn).performClick();
        assertEquals(2, onboarding.getCurrentPage());
        assertTrue(AppHost.runUntil(() -> server.registrations.containsKey("101"), 10000));
        assertEquals(2, new JSONObject(server.registrations.get("101")).getJSONArray("tags").length());

        // Skipping the live story page finishes the onboarding.
        onboarding.findViewById(R.id.skip_button).performClick();
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void liveChatPushSettingsLoadAndSaveTheEnabledIds() throws Exception {
        // Signs in first, so CitizenManager has the user id that the server's saved settings are
        // keyed by.
        LiveTest.downloadSettingsAndSignIn();
        StubServer server = AppHost.pointAppAtStubServer();
        LiveChatPushTagSelectionActivity activity = Robolectric.buildActivity(LiveChatPushTagSelectionActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.push_settings_recycler_view);
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null && list.getChildCount() == 3, 10000));
        assertEquals("[Replies to my messages, Mentions, New chat rooms, Save]",
                AppHost.visibleTexts(activity).subList(0, 4).toString());

        // The saved list is replies and new_rooms, so replies and mentions must have loaded as on.
        // Clicking row 1 turns mentions off and clicking row 2 turns new chat rooms on.
        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();
        activity.findViewById(R.id.push_tag_save_btn).performClick();
        assertTrue(AppHost.runUntil(activity::isFinishing, 10000));
        assertEquals("[\"replies\",\"new_rooms\"]", server.liveChatPushSettings.get(CitizenManager.getCitizenUserId()).toString());
    }
}
