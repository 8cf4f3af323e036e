/*
 * Turns incoming push data messages into system notifications and, for most kinds, stored News
 * rows. onMessageReceived picks one of three paths in order. A "bridania_test_message" key shows a
 * plain notification and stops. A non-empty "pinpoint.notification.title" builds a News item that
 * opens a URL, a deep link or the news detail. Anything else needs push enabled plus app_id,
 * app_feed_id and created_date, then goes to handleDeepLink or straight to the news detail. The
 * other paths post through sendNotification, which picks the channel from the PushTag, uses the
 * news id as the notification id and announces the notification on the EventBus. The pushTag field
 * carries the current message's tag from onMessageReceived into handleDeepLink.
 */
package com.bridania.master.push.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.api.FestModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.deeplink.DeepLink;
import com.bridania.master.deeplink.DeepLinkActivity;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.News;
import com.bridania.master.model.PushTag;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.NotificationChannelUtils;
import com.bridania.master.web.WebActivity;
import com.google.android.gms.gcm.GcmListenerService;

import org.greenrobot.eventbus.EventBus;

public class GCMIntentService extends GcmListenerService {

	/**
	 * Set per message from push_tag_id and read by handleDeepLink, which copies it before any
	 * asynchronous fetch.
	 */
	private PushTag pushTag = null;

    @Override
    public void onMessageReceived(String from, Bundle data) {

        // Test messages bypass the enabled check and store nothing. The fixed id 99 means each new
        // test replaces the last one shown, and since no content intent is set, tapping it opens
        // nothing.
        String testMessage = data.getString("bridania_test_message");
        if (testMessage != null) {
            String title = "Example Test Message";

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            String channelId = getString(R.string.default_push_channel_id);
            String channelName = getString(R.string.default_push_channel_name);

            NotificationChannelUtils.createNotificationChannel(this, channelId, channelName);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

            builder.setSmallIcon(R.drawable.status_bar_ic)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(testMessage))
                    .setContentText(testMessage);


            Notification notification = builder.build();

            notificationManager.notify(99, notification);
            return;
        }

        String title = data.getString("title", null);

        String deeplink = data.getString("deeplink", null);

        String message = data.getString("message", null);

        String postId = data.getString("push_id", null);

        String tagId = data.getString("push_tag_id", null);

        String deviceType = data.getString("device_type", null);

        String appFeedId = data.getString("app_feed_id", null);

        String appId = data.getString("app_id", null);

        String createdDate = data.getString("created_date", null);

        String isSegmentedString = data.getString("is_segmented", null);

        boolean isSegmented = false;

        if (isSegmentedString != null) {
            try {
                // Boolean.valueOf yields true only for "true" in any letter case, so values such
                // as "1" or "yes" leave the flag false.
                isSegmented = Boolean.valueOf(isSegmentedString);
            } catch (Exception ignored) {
            }
        }
		// Each message starts untagged; only its own push_tag_id below sets a tag.
		pushTag = null;
        GlobalPreferences globalPreferences = PreferencesFactory.getGlobalPreferences();
        String amazonPinpointTitle = data.getString("pinpoint.notification.title");
        // Messages carrying this title are handled entirely in this block and return before the
        // push-enabled preference and the app_id, app_feed_id and created_date checks below.
        if (amazonPinpointTitle != null && !amazonPinpointTitle.isEmpty()) {
            int activeAppId = globalPreferences.getActiveAppId();
            String amazonPinpointMessage = data.getString("pinpoint.notification.body");
            String amazonPinpointUrl = data.getString("pinpoint.url");
            String amazonPinpointDeepLink = data.getString("pinpoint.deeplink");
            // A message whose sender is "pinpoint.opened" yields no row and no notification.
            if(from.equals("pinpoint.opened")){
                return;
            }
            long feedID = ModelQueries.getPushFeedId(activeAppId);
            // There is no server id, so one is made from the current time in seconds and stored
            // negated, which keeps it apart from the positive ids parsed from push_id. At
            // 1,000,000 s the item gets id -1000000, which is also its notification id.
            long id = System.currentTimeMillis() / 1000L;
            News newsItem = new News();
            newsItem.setTitle(amazonPinpointTitle);
            newsItem.setText(amazonPinpointMessage);
            newsItem.setCreatedDate(id);
            newsItem.setId(-id);
            newsItem.setFeedId(feedID);
            newsItem.setDeviceType("");
            // A URL takes precedence over a deep link, and the news detail screen is the fallback.
            // The URL and fallback rows go to the active app's database. The deep-link branch lets
            // handleDeepLink take the app from the link and uses the festival name as the
            // notification title.
            if (amazonPinpointUrl != null && !amazonPinpointUrl.isEmpty()) {
                Intent intent = createUrlIntent(amazonPinpointUrl);
                newsItem.setUrl(amazonPinpointUrl);
                addNewsItemToDb(newsItem, activeAppId);
                sendNotification(intent, amazonPinpointTitle, newsItem.getText(), newsItem.getId(),null);
            } else if (amazonPinpointDeepLink != null && !amazonPinpointDeepLink.isEmpty()) {
                handleDeepLink(newsItem, amazonPinpointDeepLink, amazonPinpointTitle, getNotificationTitle());
            } else {
                Intent intent = createNewsIntent(newsItem.getId(), activeAppId);
                addNewsItemToDb(newsItem, activeAppId);
                sendNotification(intent, amazonPinpointTitle, newsItem.getText(), newsItem.getId(),null);
            }
            return;
        }

        // The remaining checks drop the message without notice; each of the three payload values
        // below is required.
        if (!arePushNotificationsEnabled()) {
            return;
        }

        if (appId == null) {
            return;
        }

        if (appFeedId == null) {
            return;
        }

        if (createdDate == null) {
            return;
        }

        // Parse ID values
        long feedId = Long.valueOf(appFeedId);
        // app_feed_id, app_id and created_date are parsed without a guard, so a non-numeric value
        // throws a NumberFormatException out of this method before anything is stored.
        int targetAppId = Integer.valueOf(appId);
		// If parsing or the lookup throws, pushTag stays null and sendNotification uses the
		// default channel.
		if(tagId != null){
			try {
				pushTag = PushTag.getTagFromId(Long.valueOf(tagId));
			} catch (Exception e){
			}
		}

        // A missing or non-numeric push_id leaves id 0, so such pushes share notification id 0 and
        // each new one replaces the one shown before.
        long id = 0;
        if (postId != null) {
            try {
                id = Long.valueOf(postId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        long time = Long.valueOf(createdDate);

        // The notification shows the festival name as its title and the push title as its text;
        // message is stored on the row but not shown. A null title makes sendNotification return
        // without notifying, although the row is still inserted on both branches below.
        String notificationTitle = getNotificationTitle();

        // Create News Item object
        News newsItem = new News();
        newsItem.setTitle(title);
        newsItem.setText(message);
        newsItem.setCreatedDate(time);
        newsItem.setId(id);
        newsItem.setFeedId(feedId);
        newsItem.setDeviceType(deviceType);
        newsItem.setIsSegmentedPush(isSegmented);


        // With a deep link, handleDeepLink stores the row under the link's app id. Otherwise the
        // row goes under app_id from the payload, after the notification is posted.
        if (deeplink != null && !deeplink.isEmpty()) {

            handleDeepLink(newsItem, deeplink, title, notificationTitle);

        } else {

            // Create Intent
            Intent intent = createNewsIntent(newsItem.getId(), targetAppId);

            // send notification to device
            sendNotification(intent, notificationTitle, newsItem.getTitle(), newsItem.getId(),pushTag);

            // add item to news table
            addNewsItemToDb(newsItem, targetAppId);
        }
    }

    /**
     * Stores the link on the item, then parses it; if DeepLink rejects the URI, the message is
     * dropped with no row and no notification. The message argument becomes the "message" extra of
     * the intent.
     */
    private void handleDeepLink(News newsItem, String deeplink, final String message, final String notificationTitle) {
        newsItem.setDeepLinkUri(deeplink);
        Uri uri = Uri.parse(deeplink);

        DeepLink deepLink;
        try {
            deepLink = new DeepLink(uri);
        } catch (Exception e) {
            return;
        }

        addNewsItemToDb(newsItem, deepLink.getAppId());

        final Intent intent = createDeepLinkIntent(newsItem.getDeepLinkUrl(), message);
        // Kept for the fetch below, which ends after later messages may have set the field.
        final PushTag tag = pushTag;

        // Items already on the device are notified at once. Otherwise the notification is posted
        // from fetchAndSaveItem's callback, using the tag copied above.
        if (deepLink.isFestModel()) {
            // Fest model links need a numeric "id" query parameter; without one, DeepLink's
            // constructor above throws.
            long id = Long.parseLong(uri.getQueryParameter("id"));
            boolean itemExists = ModelQueries.doesItemExistOnDevice(deepLink.getModel(), id);

            if (!itemExists) {
                FestApiClient.getInstance().fetchAndSaveItem(deepLink.getModel(), id, deepLink.getAppId(), (model) -> this.onDeepLinkModelFetched(intent, notificationTitle, newsItem, model, tag));
            } else {
                sendNotification(intent, notificationTitle, newsItem.getTitle(), newsItem.getId(),pushTag);
            }
        } else {

            // send notification to device
            sendNotification(intent, notificationTitle, newsItem.getTitle(), newsItem.getId(),pushTag);
        }
    }

    /**
     * Callback for the deep-link fetch; posts the notification with the tag captured when the
     * fetch started.
     */
    private void onDeepLinkModelFetched(Intent intent, String notificationTitle, News newsItem, FestModel model, PushTag pushTag) {

        // send notification to device
        this.sendNotification(intent, notificationTitle, newsItem.getTitle(), newsItem.getId(),pushTag);
    }

    public String getNotificationTitle() {
        return PreferencesFactory.getGlobalPreferences().getFestivalName();

    }

    /**
     * Inserts with CONFLICT_IGNORE, so a row that would break a constraint of the News table is
     * skipped and the row already stored is kept.
     */
    public void addNewsItemToDb(News newsItem, int appId) {

        // Create value store
        ContentValues newValues = newsItem.getContentValues(new ContentValues());

        // Acquire database
        Database db = DatabaseFactory.getAppDatabase(appId);

        // Add to database
        db.insertWithOnConflict("News", newValues, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * The news id, cast to int, serves as both the PendingIntent request code and the notification
     * id, and ids beyond the int range wrap: 4294967297 becomes 1. A null message returns after
     * the PendingIntent is made but before anything is shown or announced.
     */
    public void sendNotification(Intent intent, String title, String message, long id, PushTag pushTag) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);
        // The notification id is the request code, so each notification keeps its own
        // PendingIntent; with FLAG_UPDATE_CURRENT a repeated id takes the newest extras.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent((int) id, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);



        if (message == null) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = getString(R.string.default_push_channel_id);
        String channelName = getString(R.string.default_push_channel_name);

		// A tag replaces the default channel with one whose id is the tag name and whose label is
		// its display name. The chosen channel is passed to NotificationChannelUtils on every
		// call, before the builder uses it.
		if(pushTag != null){
			channelId = pushTag.getName();
			channelName = pushTag.getDisplayName();
		}

        NotificationChannelUtils.createNotificationChannel(this, channelId, channelName);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

        builder.setSmallIcon(R.drawable.status_bar_ic)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setContentText(message)
                .setAutoCancel(true);

        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        // Sound and vibration defaults and auto-cancel are also set on the built Notification
        // itself, in addition to setAutoCancel on the builder.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify((int) id, notification);

        // Posted once per shown notification so EventBus subscribers learn of new pushes; test
        // messages and dropped messages post nothing.
        EventBus.getDefault().post(new pushReceivedEvent());
    }

    /**
     * Explicitly targets DeepLinkActivity with the link as data, so the VIEW action is not
     * resolved against other apps.
     */
    public Intent createDeepLinkIntent(String deepLinkUri, String message) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(this, DeepLinkActivity.class);
        intent.putExtra("message", message);
        intent.setData(Uri.parse(deepLinkUri));
        return intent;
    }

    /**
     * WebActivity reads the page address from the "webview_url" extra.
     */
    public Intent createUrlIntent(String url) {
        Intent intent = new Intent(getApplicationContext(), WebActivity.class);
        intent.putExtra("webview_url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public Intent createNewsIntent(long postId, int appId) {
        return NewsDetailActivity.createIntent(this, postId, appId);
    }

    public boolean arePushNotificationsEnabled() {
        return PreferencesFactory.getGlobalPreferences().arePushNotificationsEnabled();
    }

    /**
     * Empty marker posted by sendNotification; subscribers rely only on its type.
     */
    public static class pushReceivedEvent {
    }
}
