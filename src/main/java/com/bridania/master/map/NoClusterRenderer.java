/*
 * Renders pins for the clustering manager without ever merging them, and sets each marker's icon
 * before it is drawn. The icon is looked up by the pin's category id in the bitmap map handed in
 * at construction.
 */
package com.bridania.master.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.bridania.master.map.models.Pin;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.HashMap;

/**
 * Draws every pin as its own marker, with the icon of its category.
 */
public class NoClusterRenderer extends DefaultClusterRenderer<Pin> {

    /**
     * The caller's map, kept by reference and not copied, so bitmaps added to it later show on
     * markers rendered after that.
     */
    private final HashMap<Long, Bitmap> mCategoryIcons;

    public NoClusterRenderer(Context context, GoogleMap map, ClusterManager<Pin> clusterManager, HashMap<Long, Bitmap> categoryIcons) {
        super(context, map, clusterManager);
        mCategoryIcons = categoryIcons;
    }

    @Override
    protected void onBeforeClusterItemRendered(Pin pin, MarkerOptions markerOptions) {
        Bitmap icon = mCategoryIcons.get(pin.getMapPinCategoryId());
        // A category with no bitmap keeps the marker's default icon.
        if (icon != null) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<Pin> cluster) {
        // Returning false for every cluster makes the library draw each item singly, at any zoom.
        return false;
    }
}
