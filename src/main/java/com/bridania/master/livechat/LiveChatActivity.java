/*
 * Opens the live chat web page in a Custom Tab, then finishes at once. It records a view event,
 * reads optional room, message and thread ids from the intent, and appends the query string built
 * by LiveChatViewModel to the configured chat URL.
 */
package com.bridania.master.livechat;

import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;

public class LiveChatActivity extends BaseActivity {
    /**
     * Intent extra keys read in onCreate; any of them may be absent.
     */
    public static final String LIVECHAT_ROOM_ID = "livechat_room_id";

    public static final String LIVECHAT_MESSAGE_ID = "livechat_message_id";

    public static final String LIVECHAT_THREAD_ID = "livechat_thread_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.livechat_activity);

        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_livechat));

        AnalyticsManagerVersion4.trackEvent(this, getString(R.string.analytics_event_view), bundle);

        String roomId = getIntent().getStringExtra(LIVECHAT_ROOM_ID);
        String messageId = getIntent().getStringExtra(LIVECHAT_MESSAGE_ID);
        String threadId = getIntent().getStringExtra(LIVECHAT_THREAD_ID);

        ViewModelProvider viewModelProvider = ViewModelProviders.of(this);
        // The view model is used here only to build the URL arguments.
        LiveChatViewModel viewModel = viewModelProvider.get(LiveChatViewModel.class);

        String params = viewModel.createUrlArgs(roomId, messageId, threadId);
        String url = PreferencesFactory.getActiveAppPreferences().getLiveChatUrl();

        // A null result means no usable id was given, so the configured base URL is opened
        // unchanged.
        if (params != null) {
            url = url + params;
        }

        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        // Colors the Custom Tab toolbar with the app's main color.
        intentBuilder.setToolbarColor(getResources().getColor(R.color.main_fest_color));

        CustomTabsIntent customTabsIntent = intentBuilder.build();
        customTabsIntent.launchUrl(this, Uri.parse(url));

        // Finishing right after the launch keeps this activity out of the back stack.
        finish();
    }
}
