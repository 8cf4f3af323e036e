/*
 * Shows a dialog of reminder lead times for an event, plus a remove entry when a reminder is
 * already stored, and applies the pick. The stored EventAlerts row and the pending alarm are
 * cleared first; for a lead time, a new row is then written and an RTC_WAKEUP alarm is set. The
 * alarm broadcasts to EventAlertReceiver and is keyed by the event id. The callback runs after
 * every pick.
 */
package com.bridania.master.eventalert;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;

/**
 * A reminder before an event: the user picks how long before its start, or removes the one set.
 * The reminder is kept in EventAlerts and rung by an alarm (EventAlertReceiver).
 */
public class Alert {

    /**
     * Lead times in minutes, shown in this order; a dialog index below this array's length selects
     * one, so index 1 is 30 minutes.
     */
    private static final int[] MINUTES_BEFORE = {15, 30, 60};

    public interface OnAlertSetCallback {
        /**
         * The reminder of the event of this id was set or removed.
         */
        void onAlertSet(long id);
    }

    private final Activity mActivity;

    public Alert(Activity activity) {
        mActivity = activity;
    }

    public void setAlert(final Event event, final Artist artist, final OnAlertSetCallback callback) {
        final boolean isSet = EventAlert.getEventAlertFromId(event.getId()) != null;
        // With a reminder stored, the list gets a fourth entry, remove, at index 3, which matches
        // no lead time.
        String[] choices = new String[MINUTES_BEFORE.length + (isSet ? 1 : 0)];
        for (int i = 0; i < MINUTES_BEFORE.length; i++) {
            choices[i] = mActivity.getString(R.string.alert_minutes_before, MINUTES_BEFORE[i]);
        }
        if (isSet) {
            choices[MINUTES_BEFORE.length] = mActivity.getString(R.string.alert_remove);
        }
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.artist_set_alert)
                .setItems(choices, (dialog, which) -> {
                    PendingIntent alarm = alarmIntent(mActivity, event, artist);
                    AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
                    Database database = DatabaseFactory.getAppDatabase();
                    // Clearing first keeps at most one row and one alarm per event, whether the
                    // user changes the lead time or removes it.
                    database.delete(EventAlert.KEY_TABLE_NAME, EventAlert.KEY_EVENT_ID + "=?", new String[]{String.valueOf(event.getId())});
                    alarmManager.cancel(alarm);
                    if (which < MINUTES_BEFORE.length) {
                        // Times are in seconds: an event starting at 1,000,000 with 15 minutes
                        // chosen gives 1,000,000 − 900 = 999,100, and the alarm fires at
                        // 999,100,000 ms.
                        long alertTime = event.getUTCStart() - MINUTES_BEFORE[which] * 60L;
                        ContentValues values = new ContentValues();
                        values.put(EventAlert.KEY_EVENT_ID, event.getId());
                        values.put(EventAlert.KEY_ALERT_TIME, alertTime);
                        database.insert(EventAlert.KEY_TABLE_NAME, values);
                        alarmManager.set(AlarmManager.RTC_WAKEUP, alertTime * 1000, alarm);
                    }
                    callback.onAlertSet(event.getId());
                })
                .show();
    }

    private static PendingIntent alarmIntent(Context context, Event event, Artist artist) {
        Intent intent = new Intent(context, EventAlertReceiver.class)
                .putExtra(EventAlertReceiver.EXTRA_TITLE, event.getTitle() != null ? event.getTitle() : artist.getName());
        // The request code is the event id, so the cancel on the next pick finds this alarm;
        // FLAG_UPDATE_CURRENT replaces the title extra of an existing intent.
        return PendingIntent.getBroadcast(context, (int) event.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
