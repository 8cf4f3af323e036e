package com.bridania.master.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.AppHost;
import com.bridania.master.R;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.live.LiveTest;
import com.bridania.master.push.citizen.LiveChatPushTagSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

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
