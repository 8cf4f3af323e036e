/*
 * Keeps the presence configuration's rules, groups and reactions in three static maps keyed by id,
 * filled by addRulesAndRegisterPresenceManagers from the JSON stored in the active app's
 * preferences. init fetches a fresh configuration first and then registers in either outcome, so a
 * failed fetch falls back to what was stored before. Each rule with a UUID becomes a beacon region
 * whose unique id is the rule id. On entry, RuleNotifier turns that id back into the rule,
 * collects its known groups and reactions, posts a log and asks for each reaction's live message,
 * which ends in a system notification.
 */
package com.bridania.master.proximity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.proximity.network.ProximityClient;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.Utils;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The on-site (beacon) features of the active app: the rules of its presence configuration, each
 * watched as a beacon region. Entering one logs the rule to the presence server and shows the
 * rule's reactions, as live messages.
 */
public class ProximityManager {
    private static final String TAG = ProximityManager.class.getSimpleName();
    /**
     * Layout for the iBeacon frame; its three identifiers line up with the UUID, major and minor
     * of the Region built for each rule below.
     */
    private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
    /**
     * Channel used by showNotification; on Android O and up it is created before each notify.
     */
    private static final String CHANNEL_ID = "proximity";

    /**
     * Filled only by addRulesAndRegisterPresenceManagers and read by RuleNotifier on region entry;
     * the region's unique id is the key into this map.
     */
    private static final Map<Long, Rule> sRules = new HashMap<>();
    private static final Map<Long, Group> sGroups = new HashMap<>();
    private static final Map<Long, Reaction> sReactions = new HashMap<>();

    public static boolean hasProximityFrameworkEnabled() {
        return PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled();
    }

    /**
     * Fetches the presence configuration (the stored one stays when it is unchanged or cannot be
     * had) and registers its rules.
     */
    public static void init(Context context) {
        // With the framework off nothing is fetched and no regions are touched, so any earlier
        // monitoring stays as it was.
        if (!hasProximityFrameworkEnabled()) {
            return;
        }
        ProximityClient.getProximity(new ProximityClient.ProximityResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // The string is saved before the call because addRulesAndRegisterPresenceManagers
                // parses the stored copy, not this object.
                PreferencesFactory.getActiveAppPreferences().setPresenceConfiguration(json.toString());
                addRulesAndRegisterPresenceManagers();
            }

            @Override
            public void onFailure(int responseCode, String errorJson, JSONObject object) {
                // A failed fetch still registers from the configuration stored earlier; with none
                // stored, that call returns at once.
                addRulesAndRegisterPresenceManagers();
            }
        });
    }

    /**
     * Reads the rules, groups and reactions of the stored configuration and, while on-site
     * notifications are on, watches each rule's beacon region.
     */
    public static synchronized void addRulesAndRegisterPresenceManagers() {
        String stored = PreferencesFactory.getActiveAppPreferences().getPresenceConfiguration();
        // Without a stored configuration the maps and the monitored regions are left untouched.
        if (stored == null) {
            return;
        }
        // Cleared before parsing so entries dropped from the configuration disappear; the method
        // is synchronized so two calls can't interleave these clears and puts.
        sRules.clear();
        sGroups.clear();
        sReactions.clear();
        // An unreadable element stops parsing at that point, and whatever was put before it stays
        // and is still registered below; for example, a bad group keeps every rule but loses the
        // groups after it and all reactions.
        try {
            JSONObject configuration = new JSONObject(stored);
            JSONArray rules = configuration.optJSONArray("rules");
            // A missing array counts as empty; a repeated id keeps the last entry.
            for (int i = 0; rules != null && i < rules.length(); i++) {
                Rule rule = Rule.fromJson(rules.getJSONObject(i));
                sRules.put(rule.id, rule);
            }
            JSONArray groups = configuration.optJSONArray("groups");
            for (int i = 0; groups != null && i < groups.length(); i++) {
                Group group = Group.fromJson(groups.getJSONObject(i));
                sGroups.put(group.id, group);
            }
            JSONArray reactions = configuration.optJSONArray("reactions");
            for (int i = 0; reactions != null && i < reactions.length(); i++) {
                Reaction reaction = Reaction.fromJson(reactions.getJSONObject(i));
                sReactions.put(reaction.id, reaction);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Unreadable presence configuration", e);
        }
        // With on-site notifications or Bluetooth off, the maps are still refreshed but regions
        // already monitored are left as they are.
        if (!PreferencesFactory.getGlobalPreferences().isOnSiteNotificationsEnabled() || !Utils.hasBluetoothOn()) {
            return;
        }
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(ContextHelper.getApplicationContext());
        // The iBeacon layout is added only while fewer than two parsers are registered, so a later
        // call, after it has been added, doesn't add it twice.
        if (beaconManager.getBeaconParsers().size() < 2) {
            beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));
        }
        // Regions from earlier calls are stopped first, so rules removed from the configuration
        // stop firing.
        for (Region region : beaconManager.getMonitoredRegions()) {
            beaconManager.stopMonitoring(region);
        }
        // Replacing all notifiers leaves one RuleNotifier, so an entry isn't handled once per
        // earlier call.
        beaconManager.removeAllMonitorNotifiers();
        beaconManager.addMonitorNotifier(new RuleNotifier());
        for (Rule rule : sRules.values()) {
            // A rule without UUID gets no region; a null major or minor leaves that identifier
            // open, so any value matches. Example: rule 12 with a UUID and major 3 but no minor
            // watches region "12" for every minor under that UUID and major.
            if (rule.uuid != null) {
                beaconManager.startMonitoring(new Region(String.valueOf(rule.id), Identifier.parse(rule.uuid),
                    rule.major != null ? Identifier.fromInt(rule.major) : null,
                    rule.minor != null ? Identifier.fromInt(rule.minor) : null));
            }
        }
    }

    /**
     * Acts only on region entry; exits and state changes are ignored.
     */
    private static class RuleNotifier implements MonitorNotifier {

        @Override
        public void didEnterRegion(Region region) {
            // Region ids are rule ids as strings; a rule gone after a later reload gives null and
            // the entry is ignored.
            Rule rule = sRules.get(Long.parseLong(region.getUniqueId()));
            if (rule == null) {
                return;
            }
            ArrayList<Rule> rules = new ArrayList<>();
            rules.add(rule);
            ArrayList<Group> groups = new ArrayList<>();
            // Ids with no matching group or reaction are skipped, so the log and notifications
            // carry only known ones, in the rule's order.
            for (long id : rule.groupIds) {
                if (sGroups.containsKey(id)) {
                    groups.add(sGroups.get(id));
                }
            }
            ArrayList<Reaction> reactions = new ArrayList<>();
            for (long id : rule.reactionIds) {
                if (sReactions.containsKey(id)) {
                    reactions.add(sReactions.get(id));
                }
            }
            // The log names this single rule with its found reactions and groups; both outcomes of
            // the post are ignored, and notifications go out without waiting for it.
            ProximityClient.postLogs("rule", rule.name, rules, reactions, groups, null,
                new ProximityClient.ProximityResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                    }

                    @Override
                    public void onFailure(int responseCode, String errorJson, JSONObject object) {
                    }
                });
            // One live message request per reaction, each ending in its own notification.
            for (Reaction reaction : reactions) {
                showLiveMessage(reaction);
            }
        }

        @Override
        public void didExitRegion(Region region) {
        }

        @Override
        public void didDetermineStateForRegion(int state, Region region) {
        }
    }

    /**
     * Shows the reaction's live message, or its own message when the server has none.
     */
    private static void showLiveMessage(final Reaction reaction) {
        // The task is given the configuration's reaction; when it fails, that same reaction is
        // shown instead of a live one.
        new ProximityClient.LiveMsgRetrieverTask(new ProximityClient.LiveMsgRetrieverTask.LiveMsgRetrieverCallback() {
            @Override
            public void onSuccess(Reaction result) {
                showNotification(result);
            }

            @Override
            public void onFailure() {
                showNotification(reaction);
            }
        }).execute(reaction);
    }

    private static void showNotification(Reaction reaction) {
        Context context = ContextHelper.getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android O on; creating one that already exists has no effect, so
        // doing it on every notification is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.proximity_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The reaction id doubles as the notification id, so a later notification for the same
        // reaction replaces the earlier one; the cast keeps the low 32 bits of the id.
        manager.notify((int) reaction.id, new NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(reaction.name)
            .setContentText(reaction.message)
            .setAutoCancel(true)
            .build());
    }
}
