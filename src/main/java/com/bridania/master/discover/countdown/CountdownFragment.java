/*
 * Fills a ViewFlipper with marquee panels (countdown, buy-tickets link, Twitter hashtag, custom
 * text), adding each only when its preference allows, and flips through them when more than one
 * exists. The flipper is visible only while the current time is before the festival and it holds
 * at least one panel. onResume repeats that check and starts a FestCountdown bound to the flipper,
 * and onPause cancels and discards it, so each resume creates a timer from the current time. The
 * protected checks, countdown target and finish hook can be overridden.
 */
package com.bridania.master.discover.countdown;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.discover.NowAndNextUtils;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.ViewUtils;
import com.bridania.master.web.WebActivity;

public class CountdownFragment extends Fragment {
    private static final String TAG = "CountdownFragment";

    /**
     * Null whenever no countdown is running; stopCountdown clears it so the next start computes
     * the remaining time afresh.
     */
    protected FestCountdown mCountdownTimer;
    protected ViewFlipper mViewFlipper;
    /**
     * Null until setupCountdown adds the countdown panel.
     */
    protected View mCountdownLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.countdown_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewFlipper = view.findViewById(R.id.countdown_view_flipper);
        // The flip interval comes from an integer resource shared with the now-and-next display.
        mViewFlipper.setFlipInterval(getResources().getInteger(R.integer.AP_NOW_AND_NEXT_SPEED));

        setupViewFlipper();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-evaluated on every resume, so the flipper is hidden once the current time is no
        // longer before the festival.
        if (mViewFlipper.getChildCount() != 0 && isCurrentTimePreFestival()) {
            mViewFlipper.setVisibility(View.VISIBLE);
            startCountdown();
        } else {
            mViewFlipper.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCountdown();
    }

    protected void setupViewFlipper() {
        // The order of these calls sets the flip order: countdown, then buy tickets, then hashtag,
        // then custom text.
        setupCountdown();
        setupBuyTicketsView();

        String twitterHashName = PreferencesFactory.getActiveSocialPreferences().getTwitterHashName();
        LayoutInflater layoutInflater = getLayoutInflater(getArguments());
        View hashView = layoutInflater.inflate(R.layout.twitter_hash_layout, null, false);
        // The hashtag needs both the preference and a non-empty name. A name with no '#' anywhere
        // gets one prefixed, so "fest" becomes "#fest".
        if (PreferencesFactory.getActiveAppPreferences().shouldShowTwitterHashtagInCountdown() && twitterHashName.length() != 0) {
            if (!twitterHashName.contains("#")) {
                twitterHashName = "#" + twitterHashName;
            }
            TextView twitterHashText = hashView.findViewById(R.id.landing_twitter_hash);
            twitterHashText.setText(twitterHashName);
            mViewFlipper.addView(hashView);
        }

        PreferencesFactory.getActiveSocialPreferences().getTwitterHashName();
        View customTextView = getLayoutInflater(getArguments()).inflate(R.layout.custom_text, null, false);
        if (PreferencesFactory.getActiveAppPreferences().shouldShowCustomTextInMarquee()) {
            mViewFlipper.addView(customTextView);
        }

        // Same visibility rule as onResume, applied once right after the panels are built.
        if (mViewFlipper.getChildCount() != 0 && isCurrentTimePreFestival()) {
            mViewFlipper.setVisibility(View.VISIBLE);
        } else {
            mViewFlipper.setVisibility(View.GONE);
        }

        // A single panel stays static, since flipping only starts with two or more panels.
        if (mViewFlipper != null && mViewFlipper.getChildCount() > 1) {
            mViewFlipper.startFlipping();
        }
    }

    protected void setupBuyTicketsView() {
        // Inflated before the check because shouldShowBuyTickets inspects the view itself through
        // ViewUtils.
        View buyTicketsView = getLayoutInflater(getArguments()).inflate(R.layout.buy_tickets_layout, null, false);

        if (!shouldShowBuyTickets(buyTicketsView)) {
            return;
        }

        buyTicketsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle analyticsBundle = new Bundle();

                analyticsBundle.putString(
                        CountdownFragment.this.getString(R.string.analytics_param_key_category),
                        CountdownFragment.this.getString(R.string.analytics_param_value_marquee));
                final String event = CountdownFragment.this.getString(R.string.analytics_event_buytickets);
                AnalyticsManagerVersion4.trackEvent(CountdownFragment.this.getContext(), event, analyticsBundle);

                CountdownFragment.this.getActivity().startActivity(
                        WebActivity.createIntent(
                                CountdownFragment.this.getActivity(),
                                PreferencesFactory.getActiveAppPreferences().getTicketUrl(),
                                CountdownFragment.this.getString(R.string.tickets_title)));
            }
        });

        mViewFlipper.addView(buyTicketsView);
    }

    protected boolean shouldShowBuyTickets(View buyTicketsView) {
        String ticketUrl = PreferencesFactory.getActiveAppPreferences().getTicketUrl();

        // All four conditions must hold: the ticket URL is non-null, it is non-empty, the view is
        // not marked hidden, and tickets are not hidden in the countdown by preference.
        return ticketUrl != null
                && !ticketUrl.isEmpty()
                && !ViewUtils.shouldHideView(buyTicketsView)
                && !PreferencesFactory.getActiveAppPreferences().hideTicketsInCountdown();
    }

    protected void setupCountdown() {
        // The countdown panel is added only before the festival and only when the countdown
        // preference is on.
        if (isCurrentTimePreFestival()
                && PreferencesFactory.getActiveAppPreferences().shouldShowCountdown()) {
            LayoutInflater inflater = getLayoutInflater(getArguments());
            mCountdownLayout = inflater.inflate(R.layout.count_down_layout, null, false);
            mViewFlipper.addView(mCountdownLayout);
        }
    }

    public void startCountdown() {
        // If setup added no countdown panel, its conditions are checked again here, and it may
        // still add nothing.
        if (mCountdownLayout == null) {
            setupCountdown();
        }

        if (mCountdownTimer == null) {
            // The timer receives the remaining span and the flipper, and forwards its finish
            // callback to the overridable hook.
            mCountdownTimer = new FestCountdown(getCountdownTime(), mViewFlipper, new FestCountdownCallback() {
                @Override
                public void onCountdownFinish() {
                    onCountdownFinished();
                }
            });
        }

        mCountdownTimer.start();
    }

    public void stopCountdown() {
        if (mCountdownTimer == null) {
            return;
        }
        mCountdownTimer.cancel();
        mCountdownTimer = null;
    }

    protected boolean isCurrentTimePreFestival() {
        return NowAndNextUtils.isCurrentTimePreFestival();
    }

    protected long getCountdownTime() {
        // Current user time is multiplied by 1000 to match the units of the target, giving the
        // remaining span. For example, a target of 1,000,000 and a current time of 900 give
        // 100,000.
        return NowAndNextUtils.getCountdownTime() - (TimeUtils.getCurrentUserTime() * 1000L);
    }

    /**
     * Empty by default, so nothing happens when the countdown ends unless a subclass overrides it.
     */
    protected void onCountdownFinished() {
        // To be implemented by concrete classes
    }
}
