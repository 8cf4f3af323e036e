/*
 * Gson model of a form's header block: title, description, sponsor image and sponsor link. Each
 * field is read from the matching JSON key and is null when that key is absent.
 */
package com.bridania.master.form.models;

import com.google.gson.annotations.SerializedName;

public class Header {

    @SerializedName("Title")
    private String mTitle;
    @SerializedName("Description")
    private String mDescription;
    @SerializedName("SponsorImage")
    private String mSponsorImage;
    @SerializedName("SponsorUrl")
    private String mSponsorUrl;

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getSponsorImage() {
        return mSponsorImage;
    }

    public String getSponsorUrl() {
        return mSponsorUrl;
    }
}
