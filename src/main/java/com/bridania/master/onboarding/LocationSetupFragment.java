/*
 * Shows the onboarding page where the user chooses whether the app may use location, and asks for
 * the fine location permission when needed. The accept button advances at once if the toggle is
 * off or the permission is already granted. Otherwise it requests the permission, and
 * onRequestPermissionsResult advances whichever way the user answers. Every advance first logs an
 * on or off analytics event from the toggle's state, then calls onClickNext on the host activity's
 * OnboardingListener.
 */
package com.bridania.master.onboarding;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.view.FestToggle;

public class LocationSetupFragment extends BaseFragment {

    // Request code used when asking for the location permission
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 123;

    private OnboardingListener onboardingListener;

    private FestToggle locationToggle;

    public LocationSetupFragment() {
        // Required empty constructor
    }

    public static LocationSetupFragment newInstance() {
        return new LocationSetupFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Takes the listener from the host activity; advanceOnboarding relies on it being set
        // here.
        onboardingListener = castActivity(OnboardingListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboarding_location_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        locationToggle = v.findViewById(R.id.location_toggle);
        // Default toggle to on
        locationToggle.setChecked(true);

        // Clicks on these three views come back through onClick below.
        int clickViewIds[] = {
                R.id.location_accept_btn,
                R.id.location_disable_btn,
                R.id.location_toggle
        };
        registerForClickListener(clickViewIds);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.location_toggle) {
            // The toggle's state is flipped here by hand on each click.
            locationToggle.setChecked(!locationToggle.isChecked());

        } else if (viewId == R.id.location_accept_btn) {
            if (!locationToggle.isChecked()) {
                // Location not allowed by user, go to next screen
                advanceOnboarding();
            } else if (PermissionsManager.isLocationPermissionGranted(getActivity())) {
                advanceOnboarding();
            } else if (!PermissionsManager.isLocationPermissionGranted(getActivity())) {
                // The answer arrives in onRequestPermissionsResult under this request code, and
                // that method moves onboarding on.
                requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_CODE_LOCATION_PERMISSION);
            }

        } else if (viewId == R.id.location_disable_btn) {
            // The toggle is turned off before advancing so that the tracked event records "off".
            locationToggle.setChecked(false);
            advanceOnboarding();

        } else {
            super.onClick(v);
        }
    }

    /**
     * Reads the toggle at the moment it is called, so callers must set the toggle first. Both
     * branches send the same permissions and location parameters and differ only in the on or off
     * event name.
     */
    private void trackLocationEvent() {
        if (locationToggle.isChecked()) {
            Bundle params = new Bundle();
            params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_location));

            final String eventName = getString(R.string.analytics_event_on);
            AnalyticsManagerVersion4.trackEvent(getContext(), eventName, params);
        } else {
            Bundle params = new Bundle();
            params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_location));

            final String eventName = getString(R.string.analytics_event_off);
            AnalyticsManagerVersion4.trackEvent(getContext(), eventName, params);
        }
    }

    private void advanceOnboarding() {
        trackLocationEvent();
        onboardingListener.onClickNext();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PERMISSION:
                // An empty result, which Android gives when the request is cancelled, is handled
                // as a denial. Both outcomes set the toggle to match the answer and then advance,
                // so the user is never left on this page.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationToggle.setChecked(true);
                    advanceOnboarding();
                } else {
                    locationToggle.setChecked(false);
                    Toast.makeText(getActivity(), getString(R.string.location_permission_denied), Toast.LENGTH_SHORT).show();
                    advanceOnboarding();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }




}
