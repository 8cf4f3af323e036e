package com.bridania.master.lineup;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ScheduledEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import retrofit2.Response;

/**
 * Syncs my schedule with the content server under the user's sync login: the events added or
 * removed since the last sync go up, and the schedule the server keeps comes back.
 */
public class ScheduleUtils {

    public static final int SYNC_OK = 0;
    public static final int SYNC_FAILED = 1;
    public static final int SYNC_LOGIN_REFUSED = 2;

    private ScheduleUtils() {
    }

    public static Observable<Response<String>> postSyncData() {
        // fromCallable builds the body only on subscription. Any exception it throws goes to
        // onError instead of to the caller.
        return Observable.fromCallable(ScheduleUtils::syncRequest)
                .flatMap(body -> FestApiClient.getInstance().getService()
                        .postForm(FestApiClient.contentUrl("schedule"), body, Collections.singletonMap("Content-Type", "application/json"))
                        .toObservable());
    }

    private static String syncRequest() throws Exception {
        AppPreferences prefs = PreferencesFactory.getActiveAppPreferences();
        Database database = DatabaseFactory.getAppDatabase();
        List<Long> scheduled = ModelQueries.getScheduledEvents(database);
        JSONArray unscheduled = new JSONArray();
        for (long eventId : ModelQueries.getDirtyScheduledEvents(database)) {
            // A dirty event that is still scheduled already goes in Scheduled. Only dirty events
            // no longer scheduled are sent as Unscheduled.
            if (!scheduled.contains(eventId)) {
                unscheduled.put(eventId);
            }
        }
        return new JSONObject()
                .put("AppId", prefs.getAppId())
                .put("Username", prefs.getSyncUsername())
                .put("Password", prefs.getSyncPassword())
                .put("Scheduled", new JSONArray(scheduled))
                .put("Unscheduled", unscheduled)
                .toString();
    }

    /**
     * SYNC_OK when the server took the changes (the login is then signed in, and the schedule it
     * sends back becomes the user's), SYNC_LOGIN_REFUSED when it refused the login, SYNC_FAILED
     * otherwise.
     */
    public static int handleSyncResponse(Response response) {
        // These codes are checked before isSuccessful, so a refused login is told apart from other
        // failures.
        if (response.code() == 401 || response.code() == 403) {
            return SYNC_LOGIN_REFUSED;
        }
        if (!response.isSuccessful() || response.body() == null) {
            return SYNC_FAILED;
        }
        try {
            // The body is parsed from its toString, which is the JSON text when it is the String
            // that postSyncData yields. A missing Scheduled key fails here, before anything is
            // cleared.
            JSONArray scheduled = new JSONObject(response.body().toString()).getJSONArray("Scheduled");
            // Every scheduled or dirty event is cleared first, then the server's list is set. The
            // server's schedule thus replaces the local one, and no event stays dirty.
            for (long eventId : ModelQueries.getScheduledOrDirtyEvents(DatabaseFactory.getAppDatabase())) {
                setScheduled(eventId, false);
            }
            for (int i = 0; i < scheduled.length(); i++) {
                setScheduled(scheduled.getLong(i), true);
            }
            // Marked signed in only after the whole schedule has been written.
            PreferencesFactory.getActiveAppPreferences().setSyncLoggedIn(true);
            return SYNC_OK;
        } catch (org.json.JSONException e) {
            return SYNC_FAILED;
        }
    }

    /**
     * The event's schedule flag as synced (not dirty), in the user database and the app's.
     */
    private static void setScheduled(long eventId, boolean scheduled) {
        ContentValues values = new ContentValues();
        values.put(ScheduledEvent.KEY_EVENT_ID, eventId);
        values.put(ScheduledEvent.KEY_IS_SCHEDULED, scheduled);
        values.put("IsDirty", false);
        // CONFLICT_REPLACE overwrites a row that clashes with this one, so this call inserts or
        // updates.
        DatabaseFactory.getUserDatabase().insertWithOnConflict(ScheduledEvent.TABLE_NAME, values, SQLiteDatabase.CONFLICT_REPLACE);
        // The same values update Events in the app database. An event it does not hold matches no
        // row, and no error is raised.
        DatabaseFactory.getAppDatabase().update("Events", values, "EventId=?", new String[]{String.valueOf(eventId)});
    }
}
