package com.bridania.master;

import androidx.appcompat.app.AppCompatActivity;

import com.bridania.master.analytics.AnalyticsManagerVersion4;

/**
 * Base of every activity: reports its screen view on resume when automatic tracking is on.
 */
public abstract class AnalyticActivity extends AppCompatActivity {

    /**
     * Off by default. A subclass returns true to have onResume log its class's simple name as the
     * screen.
     */
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isAutomaticTrackingEnabled()) {
            AnalyticsManagerVersion4.trackScreenView(this, getClass());
        }
    }
}
