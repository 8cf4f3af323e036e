package com.bridania.master.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.AppHost;
import com.bridania.master.R;
import com.bridania.master.SampleData;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.live.LiveTest;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.push.citizen.LiveChatPushTagSelectionActivity;
import com.bridania.master.push.gcm.GCMIntentService;

import org.robolectric.shadows.ShadowNotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private GCMIntentService mService;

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

        Notification tagged = receive(5001, push(5001, "2", null));
        assertEquals("RockNews", tagged.getChannelId());
        assertEquals("Push 5001", tagged.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("festival_news", receive(5002, push(5002, null, null)).getChannelId());
        assertTrue(ModelQueries.getAllNotifications("2,3").containsAll(Arrays.asList(5001L, 5002L)));
    }

    @Test
    public void withPushesOffOnlyTestAndPinpointMessagesAreShown() throws Exception {
        PreferencesFactory.getGlobalPreferences().putActiveAppId(101);
        SampleData.load(101);
        PreferencesFactory.getGlobalPreferences().setPushNotificationsEnabled(false);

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
        assertEquals(2, notifications().size());
    }

    @Test
    public void aDeepLinkedItemNotOnTheDeviceIsFetchedBeforeTheNotification() throws Exception {
        AppHost.pointAppAtStubServer();
        PreferencesFactory.getGlobalPreferences().putActiveAppId(101);

        receive(5003, push(5003, null, "bridania://101/news?id=2"));
        assertTrue(AppHost.runUntil(() -> notifications().getNotification(5003) != null, 10000));
        assertEquals("Gates open at noon", ((News) ModelCore.getCore().requestModel(Model.ModelType.NEWS, 2)).getTitle());
        assertEquals("bridania://101/news?id=2", ((News) ModelCore.getCore().requestModel(Model.ModelType.NEWS, 5003)).getDeepLinkUrl());
    }

    @Test
    public void liveChatPushSettingsLoadAndSaveTheEnabledIds() throws Exception {
        LiveTest.downloadSettingsAndSignIn();
        StubServer server = AppHost.pointAppAtStubServer();
        LiveChatPushTagSelectionActivity activity = Robolectric.buildActivity(LiveChatPushTagSelectionActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.push_settings_recycler_view);
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null && list.getChildCount() == 3, 10000));
        assertEquals("[Replies to my messages, Mentions, New chat rooms, Save]",
                AppHost.visibleTexts(activity).subList(0, 4).toString());

        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();
        activity.findViewById(R.id.push_tag_save_btn).performClick();
        assertTrue(AppHost.runUntil(activity::isFinishing, 10000));
        assertEquals("[\"replies\",\"new_rooms\"]", server.liveChatPushSettings.get(CitizenManager.getCitizenUserId()).toString());
    }
}
