package net.pelvevik.androidcolocator.util;

/**
 * Actions of the library's broadcasts.
 */
public enum BroadcastAction {
    BROADCAST_ACTION_STATS;

    @Override
    public String toString() {
        // The action is the package prefix plus the constant's name, so renaming a constant
        // changes the action.
        return "net.pelvevik.androidcolocator." + name();
    }
}
