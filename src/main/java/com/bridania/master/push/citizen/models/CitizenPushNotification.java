package com.bridania.master.push.citizen.models;

/**
 * One kind of live chat push notification the user can turn on or off (an element of the
 * "push_notifications" list of the live chat push settings).
 */
public class CitizenPushNotification {

    /**
     * Id and name have no setters; only enabled can be changed through this class.
     */
    private String id;
    private String name;
    private boolean enabled;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
