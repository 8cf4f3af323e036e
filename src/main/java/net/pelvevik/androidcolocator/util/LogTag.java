package net.pelvevik.androidcolocator.util;

/**
 * Names of the library's preference file, its keys, and its log tags.
 */
public enum LogTag {
    /**
     * One list of names for the preference file, its keys and the log tags.
     */
    PREFERENCE_FILE, STORED_SETTINGS, COLOCATOR_ID, NOTIFICATION_TEXT, NOTIFICATION_ICON, NOTIFICATION_CHANNEL_ID, URI,
    BT_OBSERVER_TAG
}
