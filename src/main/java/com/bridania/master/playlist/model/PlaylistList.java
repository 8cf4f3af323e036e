package com.bridania.master.playlist.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A playlists file: the playlists and the web page where a listener makes their own.
 */
public class PlaylistList {

    @SerializedName("url")
    private String mUrl;
    /**
     * Null when the file has no playlists key.
     */
    @SerializedName("playlists")
    private List<PlaylistItem> mPlaylists;

    public String getUrl() {
        return mUrl;
    }

    public List<PlaylistItem> getPlaylists() {
        return mPlaylists;
    }
}
