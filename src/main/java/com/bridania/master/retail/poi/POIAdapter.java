/*
 * Binds a list of POIs to rows and writes favourite changes to each POI as its box is ticked.
 * setData swaps the list, and the caller must call notifyDataSetChanged afterwards.
 */
package com.bridania.master.retail.poi;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.model.POI;
import com.bridania.master.util.ImageLoader;

import java.util.List;

/**
 * POI rows (image, name, type, favourite box) of a category list or of the favourites; the row id
 * is the POI id. Ticking the box marks the POI favourite in the database and tells the listener.
 */
public class POIAdapter extends BaseAdapter {

    public enum POIListType {
        poi_list, favorites_list
    }

    /**
     * Called after the POI's favourite flag is set; the owner decides what to reload.
     */
    public interface AddToFavoritesListener {
        void onFavoritesChanged();
    }

    private final Activity mActivity;
    private final AddToFavoritesListener mListener;
    /**
     * Not final because setData replaces it. The list given is used as it is, not copied.
     */
    private List<POI> mPois;

    public POIAdapter(Activity activity, List<POI> pois, POIListType listType, AddToFavoritesListener listener) {
        mActivity = activity;
        mPois = pois;
        mListener = listener;
    }

    public void setData(List<POI> pois) {
        mPois = pois;
    }

    @Override
    public int getCount() {
        return mPois.size();
    }

    @Override
    public POI getItem(int position) {
        return mPois.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are POI ids, so click handlers receive the POI id directly.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so every view below is set again for each position.
        View row = convertView != null ? convertView
                : mActivity.getLayoutInflater().inflate(R.layout.poi_list_item, parent, false);
        final POI poi = getItem(position);
        ((TextView) row.findViewById(R.id.poi_name)).setText(poi.getName());
        ((TextView) row.findViewById(R.id.poi_type)).setText(poi.getTypeDisplayName());
        ImageLoader.loadImageWithPlaceholder(mActivity, poi.getListViewImageUrl(),
                row.findViewById(R.id.poi_image), R.drawable.list_view_default_ic);
        CheckBox favorite = row.findViewById(R.id.poi_favorite);
        // Removing the old listener first means that checking a recycled row does not fire the
        // listener of the POI it showed before.
        favorite.setOnCheckedChangeListener(null);
        favorite.setChecked(poi.isFavorited());
        // Captures this row's POI. A tick sets its flag and then calls the listener, which may
        // reload the whole list.
        favorite.setOnCheckedChangeListener((box, checked) -> {
            poi.setIsFavorited(checked);
            mListener.onFavoritesChanged();
        });
        return row;
    }
}
