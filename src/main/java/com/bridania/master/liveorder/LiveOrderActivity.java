/*
 * Opens a live order web page for a slug taken from the intent through an ACTION_VIEW intent, then
 * finishes. The query string carries the citizen session and device details from CitizenManager
 * and the OS release. It can also carry a route built from optional category and location ids.
 */
package com.bridania.master.liveorder;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.citizen.CitizenManager;

public class LiveOrderActivity extends BaseActivity {
    /**
     * Intent extra keys read in onCreate; the category and location ids are optional.
     */
    public static final String LIVEORDER_SLUG = "liveorder_slug";
    public static final String LIVEORDER_CATEGORY = "liveorder_category";
    public static final String LIVEORDER_LOCATION = "liveorder_location";

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        Bundle bundle = new Bundle( );
        bundle.putString( getString( R.string.analytics_param_key_category ), getString( R.string.analytics_param_value_liveorder ) );

        AnalyticsManagerVersion4.trackEvent( this, getString( R.string.analytics_event_view ), bundle );

        String liveOrderSlug = getIntent().getStringExtra(LIVEORDER_SLUG);
        String categoryId = getIntent().getStringExtra(LIVEORDER_CATEGORY);
        String locationId = getIntent().getStringExtra(LIVEORDER_LOCATION);

        // The slug from the intent becomes the path segment of the page URL.
        String finalLiveOrderURL = "https://liveorder.example/" + liveOrderSlug + "/";

        // Session details come from CitizenManager; the anonymity flag is turned into "true" or
        // "false".
        String citizenAnonymous = String.valueOf(CitizenManager.isUserAnonymous());
        String citizenExpiration = CitizenManager.getExpirationTime();
        String citizenToken = CitizenManager.getUserToken();
        String deviceType = "android";
        String deviceVersion = Build.VERSION.RELEASE;
        String deviceId = CitizenManager.getDeviceId();
        String citizenUserId = CitizenManager.getCitizenUserId();

        // Every value is joined into the query string as it is.
        finalLiveOrderURL = finalLiveOrderURL + "?isNative=true&citizenAnonymous=" + citizenAnonymous +
                                "&citizenExpiration=" + citizenExpiration + "&citizenToken=" +
                                citizenToken + "&deviceType=" + deviceType + "&deviceVersion=" +
                                deviceVersion + "&deviceId=" + deviceId + "&citizenUserId=" +
                                citizenUserId;

        // With only a category id the Locations route is used, for example category "5" gives
        // &route=Locations&params={"id":"5"}; any location id selects the Products route with both
        // ids; with neither, no route is added.
        if(categoryId != null || locationId != null) {
            if (locationId == null) {
                finalLiveOrderURL = finalLiveOrderURL + "&route=Locations&params={\"id\":\"" + categoryId +"\"}";
            } else {
                finalLiveOrderURL = finalLiveOrderURL + "&route=Products&params={\"id\":\"" + locationId + "\",\"categoryId\":\"" + categoryId + "\"}";
            }
        }

        // ACTION_VIEW lets the system choose the app that opens the page.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(finalLiveOrderURL)));

        // Finishing right after the launch keeps this activity out of the back stack.
        finish();
    }
}
