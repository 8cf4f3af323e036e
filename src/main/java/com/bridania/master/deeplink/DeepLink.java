package com.bridania.master.deeplink;

import android.net.Uri;

import com.bridania.master.api.FestApiModel;

/**
 * A link into the app: bridania://&lt;appId&gt;/&lt;model&gt;?&lt;values&gt;, such as
 * bridania://101/news?id=1001. The constructor throws on a link without an app id or a model, or
 * on a link to an item without a numeric id.
 */
public class DeepLink {

    private final Uri mUri;
    private final int mAppId;
    private final String mModel;

    public DeepLink(Uri uri) {
        mUri = uri;
        // Throws NumberFormatException when the host is missing or not a whole number.
        mAppId = Integer.parseInt(uri.getHost());
        // Throws IndexOutOfBoundsException when the link has no path segment.
        mModel = uri.getPathSegments().get(0);
        if (isFestModel()) {
            // a link to an item names it by a numeric id
            Long.parseLong(uri.getQueryParameter("id"));
        }
    }

    public Uri getUri() {
        return mUri;
    }

    public int getAppId() {
        return mAppId;
    }

    public String getModel() {
        return mModel;
    }

    /**
     * Whether the link names an item of the app's content (news, map pin, artist, event, stage) by
     * its "id".
     */
    public boolean isFestModel() {
        return FestApiModel.getModel(mModel) != null;
    }
}
