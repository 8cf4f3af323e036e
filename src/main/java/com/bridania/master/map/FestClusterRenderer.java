package com.bridania.master.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.bridania.master.map.models.Pin;
import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;

/**
 * Draws nearby pins that can group as one cluster marker, and each other pin with the icon of its
 * category. One cluster can be told not to render, so that a pin in it gets its own marker.
 */
public class FestClusterRenderer extends NoClusterRenderer {

    private Cluster<Pin> mClusterToNotRender;

    public FestClusterRenderer(Context context, GoogleMap map, ClusterManager<Pin> clusterManager, HashMap<Long, Bitmap> categoryIcons) {
        super(context, map, clusterManager, categoryIcons);
    }

    /**
     * Passing null lets every large enough cluster render as one marker again.
     */
    public void setClusterToNotRender(Cluster<Pin> cluster) {
        mClusterToNotRender = cluster;
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<Pin> cluster) {
        // A cluster equal to the one set here is drawn as single pins whatever its size.
        // equals(null) is false, so with none set only the size counts: with a minimum of 4, a
        // cluster of 3 is drawn as pins.
        return !cluster.equals(mClusterToNotRender) && cluster.getSize() >= getMinClusterSize();
    }
}
