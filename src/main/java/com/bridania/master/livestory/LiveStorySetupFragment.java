/*
 * Shows a three-screen swipeable introduction with a position indicator and a Facebook login
 * button. It is used both inside OnboardingActivity and elsewhere. Which buttons show is decided
 * from the stored Facebook login state: login and skip before a login, continue after. Only inside
 * OnboardingActivity do skip and continue get click handlers, which log an analytics event and
 * advance through the OnboardingListener cast in onAttach. A finished login through
 * FacebookFragment logs the connect event, sets connectedToFacebook so continue does not log it
 * again, and refreshes the buttons.
 */
package com.bridania.master.livestory;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.onboarding.OnboardingListener;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.view.FestButton;

/**
 * Fragment that introduces Live Story and lets the user
 * connect with Facebook.
 */
public class LiveStorySetupFragment extends Fragment {

    private static final String TAG = "LiveStorySetupFragment";

    /**
     * This is set only when the host is OnboardingActivity and is null otherwise, so the handlers
     * that call it are attached only in that case.
     */
    private OnboardingListener onboardingListener;
    private TextView skipButton;
    private RelativeLayout facebookLoginButton;
    private ImageView positionIndicator;
    private FestButton continueButton;

    /**
     * True once a login finished while on this screen; continue then skips its connect event,
     * because onFinished already logged it.
     */
    private boolean connectedToFacebook;

    public static LiveStorySetupFragment newInstance() {
        return new LiveStorySetupFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.livestory_welcome_layout, container, false);
    }

    /**
     * This check decides every onboarding-only branch here: the listener cast in onAttach, the
     * skip and continue handlers, and the screen name tracked in onResume.
     */
    public boolean isOnboarding() {
        return getActivity() instanceof OnboardingActivity;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        facebookLoginButton = view.findViewById(R.id.facebook_login_btn);
        positionIndicator = view.findViewById(R.id.position_indicator);
        skipButton = view.findViewById(R.id.skip_button);
        continueButton = view.findViewById(R.id.continue_btn);

        ViewPager pager = view.findViewById(R.id.pager);
        pager.setAdapter(new ScreenPagerAdapter());

        // Each later tap on the login button uses this captured instance.
        final FacebookFragment facebookFragment = FacebookFragment.getInstance(getFragmentManager());

        // The initial state comes from stored preferences, not from connectedToFacebook, so a user
        // who is already logged in sees continue straight away.
        updateButtonVisibility();

        if (isOnboarding()) {
            // Skip logs a skip event under the livestory category, then advances the onboarding.
            skipButton.setOnClickListener((View v) -> {
                Bundle params = new Bundle();
                params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_livestory));
                String eventName = getString(R.string.analytics_event_skip);
                AnalyticsManagerVersion4.trackEvent(getContext(), eventName, params);
                onboardingListener.onClickNext();
            });

            continueButton.setOnClickListener((View v) -> {
                // For example, a user already logged in before this screen taps continue with the
                // flag still false, so the connect event is logged here. After logging in on this
                // screen the flag is true, and the event was logged in onFinished instead.
                if (!connectedToFacebook) {
                    Bundle params = new Bundle();
                    params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_livestory));
                    String eventName = getString(R.string.analytics_event_connect);
                    AnalyticsManagerVersion4.trackEvent(getContext(), eventName, params);
                }
                onboardingListener.onClickNext();
            });
        }

        // Login is not limited to onboarding: outside it the login still runs and hides the login
        // button, though skip and continue have no handlers there.
        facebookLoginButton.setOnClickListener((View v) ->
            facebookFragment.loginWithCallback(new FacebookFragment.FacebookCallbackListener() {
                @Override
                public void onCanceled() {
                }

                @Override
                public void onFinished() {
                    Bundle params = new Bundle();
                    params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_livestory));
                    String eventName = getString(R.string.analytics_event_connect);

                    AnalyticsManagerVersion4.trackEvent(getContext(), eventName, params);
                    connectedToFacebook = true;
                    // This re-reads the stored login state, so continue appears only if the
                    // preferences now report a login.
                    updateButtonVisibility();
                }

                @Override
                public void onError() {
                }
            })
        );

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While dragging, position is the index of the leftmost visible page, so the
                // indicator can change before a swipe settles. For example, dragging back from the
                // third page shows progress_indicator_2 (position 1) at once. With three pages, no
                // position outside 0 to 2 occurs.
                if (position == 0)
                    positionIndicator.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_indicator_1, null));
                else if (position == 1)
                    positionIndicator.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_indicator_2, null));
                else if (position == 2)
                    positionIndicator.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_indicator_3, null));
            }

            @Override
            public void onPageSelected(int position) { }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    /**
     * Login and skip are shown together, and continue is shown alone; each branch sets all three
     * views, so a mixed state cannot remain.
     */
    private void updateButtonVisibility() {
        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            continueButton.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.GONE);

            facebookLoginButton.setVisibility(View.GONE);
        } else {
            continueButton.setVisibility(View.GONE);
            skipButton.setVisibility(View.VISIBLE);

            facebookLoginButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Outside onboarding no cast is tried, so any host works. Inside it, a host lacking the
        // interface fails at attach time with a message naming the host.
        if (isOnboarding()) {
            try {
                onboardingListener = (OnboardingListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnboardingListener");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen name separates the onboarding use of this screen from the feature use.
        if (isOnboarding()) {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.livestory_onboarding));
        } else {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.livestory_feature_onboarding));
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Refreshed when the page becomes visible again in a pager, since the login state may have
        // changed. A pager may set the hint before the view exists; onViewCreated refreshes then.
        if (isVisibleToUser && getView() != null) {
            updateButtonVisibility();
        }
    }

    /**
     * Inflates each of the three intro screens on demand from its own layout, and removes it when
     * the pager discards it.
     */
    final class ScreenPagerAdapter extends PagerAdapter {
        private ScreenPagerAdapter() {
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View view = null;
            final LayoutInflater inflater = LayoutInflater.from(getContext());

            // getCount limits positions to 0 through 2, so one case always matches and view is
            // never null when it is added.
            switch (position) {
                case 0:
                    view = inflater.inflate(R.layout.livestory_onboarding_screen_1_layout, container, false);
                    break;

                case 1:
                    view = inflater.inflate(R.layout.livestory_onboarding_screen_2_layout, container, false);
                    break;

                case 2:
                    view = inflater.inflate(R.layout.livestory_onboarding_screen_3_layout, container, false);
                    break;
            }

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }
    }
}
