/*
 * Creates and removes notification channels through the system notification manager, and does
 * nothing before Android 8, which has no channels.
 */
package com.bridania.master.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The app's notification channels (Android 8 and later).
 */
public class NotificationChannelUtils {

    public static void createNotificationChannel(Context context, String id, String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels get default importance. Creating one with an id that already exists updates
            // it rather than adding a second.
            manager(context).createNotificationChannel(
                    new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static void deleteAllNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = manager(context);
            // Deletes every channel of the app, so any channel still needed must be created again
            // afterwards.
            for (NotificationChannel channel : manager.getNotificationChannels()) {
                manager.deleteNotificationChannel(channel.getId());
            }
        }
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
