/*
 * Holds one Citizen session's token, user id, expiration and anonymous flag as plain get/set
 * pairs. Being Serializable, it can ride in an Intent extra: CitizenManager's e-mail login
 * receiver reads it from "token_response" and copies each field into its stored session.
 */
package com.bridania.citizen.models;

import java.io.Serializable;

/**
 * A Citizen session handed out by a sign-in.
 */
public class TokenResponse implements Serializable {

    private String mToken;
    private String mCitizenUserId;
    /**
     * CitizenManager compares the stored value with System.currentTimeMillis(), so it is read as
     * epoch milliseconds.
     */
    private long mExpiration;
    private boolean mAnonymous;

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getCitizenUserId() {
        return mCitizenUserId;
    }

    public void setCitizenUserId(String citizenUserId) {
        mCitizenUserId = citizenUserId;
    }

    public long getExpiration() {
        return mExpiration;
    }

    public void setExpiration(long expiration) {
        mExpiration = expiration;
    }

    public boolean isAnonymous() {
        return mAnonymous;
    }

    public void setAnonymous(boolean anonymous) {
        mAnonymous = anonymous;
    }
}
