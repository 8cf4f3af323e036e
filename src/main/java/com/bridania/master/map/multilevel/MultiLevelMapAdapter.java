package com.bridania.master.map.multilevel;

import androidx.annotation.NonNull;

import com.bridania.master.map.maplist.MapListRecyclerAdapter;
import com.bridania.master.model.Map;

import java.util.List;

/**
 * The levels of a map in the level picker, the one shown marked; a tap hands its id to the
 * listener.
 */
public class MultiLevelMapAdapter extends MapListRecyclerAdapter {

    public interface OnLevelSelectedListener {
        void onLevelSelected(long mapId);
    }

    private final long mSelectedId;

    public MultiLevelMapAdapter(long selectedId, List<Map> maps, OnLevelSelectedListener listener) {
        // The map click is narrowed to the level's id.
        super(null, maps, map -> listener.onLevelSelected(map.getId()));
        mSelectedId = selectedId;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // No selection yet (0) means the first level shows.
        long id = mMaps.get(position).getId();
        // Set on every bind because rows are recycled; a nonzero id absent from the list marks no
        // row.
        holder.itemView.setSelected(id == mSelectedId || (mSelectedId == 0 && position == 0));
    }
}
