package com.bridania.master.profile;

/**
 * A model shown on a profile page: its text and its links.
 */
public interface ProfileModel {

    String getType();

    String getAbout();

    String getAddress();

    String getWebsite();

    String getFacebook();

    String getInstagram();

    String getTwitter();

    String getSpotify();

    String getSoundcloud();

    String getVideo();
}
