/*
 * Gson fills the private fields by reflection from the title, image_url and uri keys; a key absent
 * from the file leaves its getter returning null.
 */
package com.bridania.master.playlist.model;

import com.google.gson.annotations.SerializedName;

/**
 * One playlist: its title, cover image and Spotify URI.
 */
public class PlaylistItem {

    @SerializedName("title")
    private String mTitle;
    @SerializedName("image_url")
    private String mImageUrl;
    @SerializedName("uri")
    private String mUri;

    public String getTitle() {
        return mTitle;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getUri() {
        return mUri;
    }
}
