package com.bridania.master.map;

import android.content.Context;

import com.bridania.master.model.Map;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The map's own 256 px tiles, drawn over the Google map: the map's asset URL names each tile by
 * {z}, {x} and {y}.
 */
public class FestTileProvider extends UrlTileProvider {

    private final String mAssetUrl;

    public FestTileProvider(Context context, Map map, int appId) {
        // Tiles are 256 by 256 px.
        super(256, 256);
        mAssetUrl = map.getAssetUrl();
    }

    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        try {
            // Each placeholder is replaced by its number: "{z}/{x}/{y}" at zoom 3, x 5, y 2
            // becomes "3/5/2".
            return new URL(mAssetUrl.replace("{z}", String.valueOf(zoom))
                    .replace("{x}", String.valueOf(x))
                    .replace("{y}", String.valueOf(y)));
        } catch (MalformedURLException e) {
            // A URL that will not parse gives null, and the map draws no tile there.
            return null;
        }
    }
}
