/*
 * Zooms by scaling the whole view about a pivot point, not by changing the image's matrix. While
 * zoom is enabled, a ScaleGestureDetector turns pinches into onScale calls. setScrollPosition
 * keeps the pivot as fractions of the view's size, and onSizeChanged turns them into pixels again
 * whenever the size changes.
 */
package com.bridania.master.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view the user can pinch to zoom (up to MAX_SCALE), when zoom is enabled.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector mScaleDetector;
    private boolean mZoomEnabled = true;
    private float mFocusX;
    private float mFocusY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new scale is the current scaleX times the pinch factor, clamped to the range
                // 1 to MAX_SCALE. For example, 3 × 1.5 = 4.5 becomes 4, and 1.5 × 0.5 = 0.75
                // becomes 1, so the image never gets smaller than normal. The pinch focus then
                // replaces any pivot set by setScrollPosition.
                float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    /**
     * Turning zoom off also shows the whole image again.
     */
    public void setZoomEnabled(boolean zoomEnabled) {
        mZoomEnabled = zoomEnabled;
        if (!zoomEnabled) {
            setScaleX(1f);
            setScaleY(1f);
        }
    }

    public boolean isZoomEnabled() {
        return mZoomEnabled;
    }

    /**
     * The point a zoomed image centres on, as fractions (0 to 1) of the view's width and height.
     */
    public void setScrollPosition(float focusX, float focusY) {
        mFocusX = focusX;
        mFocusY = focusY;
        // Before layout the width and height are 0, so the pivot is 0 for now. onSizeChanged
        // applies the stored fractions again once the size is known.
        setPivotX(focusX * getWidth());
        setPivotY(focusY * getHeight());
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        setScrollPosition(mFocusX, mFocusY);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mZoomEnabled) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        // Every event is consumed while zoom is on, so the base view's click handling never runs.
        // With zoom off, events go to the base class as usual.
        return true;
    }
}
