/*
 * Lists stages with name and image; a tap on a row opens StageActivity for that stage, passing the
 * filter's event type ids and filter type so the stage screen keeps the same filter.
 */
package com.bridania.master.lineup.stage;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Stage;
import com.bridania.master.util.ImageLoader;

/**
 * Stage rows; a tap opens the stage with the event type filter of the list.
 */
public class StageAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final StageDataSet mData;
    /**
     * Carries the event type filter to the stage screen; the two-argument constructor passes a
     * manager built from two nulls.
     */
    private final EventTypeFilteringManager mFilter;

    public StageAdapter(Activity activity, StageDataSet data) {
        this(activity, data, new EventTypeFilteringManager(null, null));
    }

    public StageAdapter(Activity activity, StageDataSet data, EventTypeFilteringManager filter) {
        mActivity = activity;
        mData = data;
        mFilter = filter;
    }

    @Override
    public int getCount() {
        return mData.stageList.size();
    }

    @Override
    public Stage getItem(int position) {
        return mData.stageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are rebound in full, click listener included, so a reused row opens the
        // stage it now shows.
        View row = convertView != null ? convertView : LayoutInflater.from(mActivity).inflate(R.layout.stage_list_item, parent, false);
        // Final so the click lambda captures this row's stage.
        final Stage stage = getItem(position);
        ((TextView) row.findViewById(R.id.stage_list_item_name)).setText(stage.getName());
        ImageLoader.loadImageWithPlaceholder(mActivity, stage.getBigImageUrl(), (ImageView) row.findViewById(R.id.stage_list_item_image), R.drawable.list_view_default_ic);
        // The filter values are read when the row is tapped, not when it is bound.
        row.setOnClickListener(v -> mActivity.startActivity(new Intent(mActivity, StageActivity.class)
                .putExtra("StageId", stage.getId())
                .putExtra("event_type_filter_ids", mFilter.getEventTypeIds())
                .putExtra("event_filter_type", mFilter.getEventFilterType())));
        return row;
    }
}
