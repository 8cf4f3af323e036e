package com.bridania.master.push;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.onboarding.OnboardingListener;

/**
 * The push settings opened from Settings (LaunchManager.getPushTagSelectionActivityClass); the
 * extra "on_site_mode" goes on to the fragment, whose save ends in onClickNext, which closes it.
 */
public class PushTagSelectionActivity extends BaseActivity implements OnboardingListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation; after recreation the fragment manager restores the
        // fragment with its arguments.
        if (savedInstanceState == null) {
            PushTagSelectionFragment fragment = PushTagSelectionFragment.newInstance(false);
            // Overrides the on-site argument from the intent; a missing extra means false.
            fragment.getArguments().putBoolean(PushTagSelectionFragment.ARG_USE_ONSITE,
                    getIntent().getBooleanExtra(PushTagSelectionFragment.ARG_USE_ONSITE, false));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment, PushTagSelectionFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onClickNext() {
        finish();
    }
}
