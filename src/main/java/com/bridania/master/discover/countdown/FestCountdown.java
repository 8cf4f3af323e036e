/*
 * Drives the countdown text from a CountDownTimer that ticks once per second until millisInFuture
 * has elapsed, then hands over to the callback.
 */
package com.bridania.master.discover.countdown;

import android.os.CountDownTimer;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;

/**
 * Counts down to the festival's start each second in the countdown view of the flipper.
 */
public class FestCountdown extends CountDownTimer {

    private final ViewFlipper mViewFlipper;
    private final FestCountdownCallback mCallback;

    public FestCountdown(long millisInFuture, ViewFlipper viewFlipper, FestCountdownCallback callback) {
        super(millisInFuture, 1000);
        mViewFlipper = viewFlipper;
        mCallback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        TextView time = mViewFlipper.findViewById(R.id.countdown_time);
        // The flipper may hold no countdown view, in which case the ticks do nothing.
        if (time != null) {
            // Splits whole seconds into days, hours, minutes and seconds: 90061 s gives 1, 1, 1, 1
            // (90061/86400, 25 % 24, 1501 % 60, 90061 % 60).
            long seconds = millisUntilFinished / 1000;
            time.setText(mViewFlipper.getContext().getString(R.string.countdown_time_format,
                    seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60));
        }
    }

    @Override
    public void onFinish() {
        mCallback.onCountdownFinish();
    }
}
