/*
 * Posts the reminder notification that Alert's alarm broadcasts. It makes sure the high-importance
 * channel exists, then shows the title from the intent extra with a fixed starts-soon text.
 */
package com.bridania.master.eventalert;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bridania.master.R;

/**
 * Rings the reminder of an event (see Alert) as a notification.
 */
public class EventAlertReceiver extends BroadcastReceiver {

    static final String EXTRA_TITLE = "title";
    private static final String CHANNEL = "event_alerts";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O; creating one that already exists leaves it
            // unchanged, so repeating this on every broadcast changes nothing.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.alert_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        // The notification id comes from the title, so two reminders with the same title replace
        // each other instead of stacking; auto-cancel removes the notification when it is tapped.
        manager.notify(title.hashCode(), new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.event_detail_check_ic)
                .setContentTitle(title)
                .setContentText(context.getString(R.string.alert_starts_soon))
                .setAutoCancel(true)
                .build());
    }
}
