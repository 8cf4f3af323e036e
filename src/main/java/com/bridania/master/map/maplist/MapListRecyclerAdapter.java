/*
 * Shows maps as rows of one name each and reports taps through OnMapClickListener. The list is
 * kept as given and read at each bind. The ViewHolder is public and the list protected, so
 * subclasses can reuse the row layout and add their own binding after this one.
 */
package com.bridania.master.map.maplist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.model.Map;

import java.util.List;

/**
 * One row per map, its name; a tap hands the map to the listener.
 */
public class MapListRecyclerAdapter extends RecyclerView.Adapter<MapListRecyclerAdapter.ViewHolder> {

    public interface OnMapClickListener {
        void onMapClick(Map map);
    }

    /**
     * Protected so subclasses can read the map at a position while binding.
     */
    protected final List<Map> mMaps;
    private final OnMapClickListener mListener;

    /**
     * The context is neither kept nor used here, so callers may pass null.
     */
    public MapListRecyclerAdapter(Context context, List<Map> maps, OnMapClickListener listener) {
        mMaps = maps;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.map_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Map map = mMaps.get(position);
        holder.name.setText(map.getDisplayName());
        // Set again on every bind so that a recycled row reports the map it shows now.
        holder.itemView.setOnClickListener(view -> mListener.onMapClick(map));
    }

    @Override
    public int getItemCount() {
        return mMaps.size();
    }

    /**
     * A row of one name (a map, a level, a search result).
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.map_name);
        }
    }
}
