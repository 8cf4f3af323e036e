/*
 * Shows one drawable, picked by resource name from the fragment's arguments, on a configurable
 * background, with an optional scale type and pinch-zoom. onViewCreated reads every argument,
 * styles the view and loads the image. onResume reports the screen view, adding the title when one
 * was supplied. isAutomaticTrackingEnabled returns false, which leaves the screen report to
 * onResume.
 */
package com.bridania.master.general;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.view.TouchImageView;

public class StaticImageFragment extends BaseFragment {
    public final static String TAG=StaticImageFragment.class.getSimpleName();
    public static final String STATIC_IMAGE_RESOURCE_NAME="STATIC_IMAGE_RESOURCE_NAME";
    public static final String STATIC_IMAGE_TITLE="STATIC_IMAGE_TITLE";
    public static final String STATIC_IMAGE_SCALE_TYPE="STATIC_IMAGE_SCALE_TYPE";
    public static final String STATIC_IMAGE_ZOOM_ENABLED="STATIC_IMAGE_ZOOM_ENABLED";
    public static final String STATIC_IMAGE_BACKGROUND_COLOR="STATIC_IMAGE_BACKGROUND_COLOR";

    /**
     * Set in onViewCreated and read in onResume. onResume runs after the view is created, so the
     * argument has been read by then.
     */
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.static_image_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments() is dereferenced without a check, so the fragment must be created with an
        // arguments Bundle. Each read has its own default for a missing key.
        String resourceString = getArguments().getString(STATIC_IMAGE_RESOURCE_NAME, "");
        title = getArguments().getString(STATIC_IMAGE_TITLE, null);
        String scaleType = getArguments().getString(STATIC_IMAGE_SCALE_TYPE, "fitCenter");
        boolean zoomEnabled = getArguments().getBoolean(STATIC_IMAGE_ZOOM_ENABLED, false);
        String backgroundColor = getArguments().getString(STATIC_IMAGE_BACKGROUND_COLOR, "#FFFFFF");

        LinearLayout background = view.findViewById(R.id.background);
        try {
            // The colour is accepted with or without a leading '#', so "FF0000" becomes "#FF0000".
            // If parseColor rejects the text, the exception is caught and the layout keeps its own
            // background.
            background.setBackgroundColor(Color.parseColor(!backgroundColor.startsWith("#") ? "#" + backgroundColor : backgroundColor));
        } catch (Exception e) {
            e.printStackTrace();
        }

        TouchImageView image = view.findViewById(R.id.image);
        // Matching ignores case. Any value other than these three leaves the scale type the layout
        // already gives the view.
        if(scaleType.equalsIgnoreCase("fitXY")){
            image.setScaleType(ImageView.ScaleType.FIT_XY);
        } else if(scaleType.equalsIgnoreCase("centerCrop")){
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if(scaleType.equalsIgnoreCase("fitCenter")){
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        image.setZoomEnabled(zoomEnabled);

        // getIdentifier returns 0 when no drawable has that name, and then no image is set.
        int resourceId = getResources().getIdentifier(resourceString, "drawable", getActivity().getPackageName());
        if(resourceId != 0) {
            image.setImageResource(resourceId);
        }

        image.setScrollPosition(image.getTop(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(title != null && !title.isEmpty()) {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_static_image), title);
        } else {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_static_image));
        }
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }
}
