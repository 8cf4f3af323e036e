package com.bridania.citizen;

import com.bridania.master.citizen.CitizenManager;

/**
 * The device user's Citizen session, as the login page reads it; the app's CitizenManager keeps it.
 */
public class Citizen {

    /**
     * One shared instance holding no state: each getter reads CitizenManager's stored session
     * again.
     */
    private static final Citizen sInstance = new Citizen();

    public static Citizen getInstance() {
        return sInstance;
    }

    public boolean isUserAnonymous() {
        return CitizenManager.isUserAnonymous();
    }

    public String getDeviceId() {
        return CitizenManager.getDeviceId();
    }

    public String getUserToken() {
        return CitizenManager.getUserToken();
    }

    /**
     * Zero when no session is stored, because CitizenManager writes the expiration as a long and
     * reads it back as text.
     */
    public long getExpiration() {
        return Long.parseLong(CitizenManager.getExpirationTime());
    }

    public String getCitizenUserId() {
        return CitizenManager.getCitizenUserId();
    }
}
