/*
 * Image view that, once startTimer runs, shows the next sponsor image every five seconds, going
 * round the list, until stopTimer.
 */
package com.bridania.master.lineup.sponsor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.util.ImageLoader;

import java.util.List;

/**
 * A banner that shows the sponsors' images one after another while its timer runs.
 */
public class RotatingSponsorView extends AppCompatImageView {

    private static final long ROTATION_MILLIS = 5000;

    /**
     * Starts at -1 so the first tick shows image 0.
     */
    private int mIndex = -1;
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            // The list is read again on each tick, so sponsor changes show up; the modulo keeps
            // the index in range if the list shrinks, e.g. index 4 with 3 images gives (4 + 1) % 3
            // = 2.
            List<String> images = ModelQueries.getSponsorImages(DatabaseFactory.getAppDatabase());
            if (!images.isEmpty()) {
                mIndex = (mIndex + 1) % images.size();
                ImageLoader.loadImage(getContext(), images.get(mIndex), RotatingSponsorView.this);
            }
            // Rescheduled even when there are no images, so the rotation starts once some exist.
            postDelayed(this, ROTATION_MILLIS);
        }
    };

    public RotatingSponsorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTimer() {
        // Removing first leaves a single pending tick, so calling startTimer twice does not double
        // the rate.
        removeCallbacks(mNext);
        post(mNext);
    }

    public void stopTimer() {
        removeCallbacks(mNext);
    }
}
