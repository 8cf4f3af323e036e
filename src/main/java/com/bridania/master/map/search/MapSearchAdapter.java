/*
 * Shows a fixed list of search results as rows of the map list layout, reusing the ViewHolder of
 * MapListRecyclerAdapter, and turns a tap on a row into a MapEntitySelected event posted on the
 * default EventBus. The list is kept as given, so the row count and the rows follow whatever that
 * list holds when the RecyclerView asks.
 */
package com.bridania.master.map.search;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.map.maplist.MapListRecyclerAdapter;
import com.bridania.master.search.SearchResultItem;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The pins a map search found, by name; a tap posts the pin on the EventBus for the map to select.
 */
public class MapSearchAdapter extends RecyclerView.Adapter<MapListRecyclerAdapter.ViewHolder> {

    /**
     * Posted when a search result is tapped.
     */
    public static class MapEntitySelected {
        public final SearchResultItem searchResultItem;

        public MapEntitySelected(SearchResultItem searchResultItem) {
            this.searchResultItem = searchResultItem;
        }
    }

    private final List<SearchResultItem> mItems;

    public MapSearchAdapter(List<SearchResultItem> items) {
        mItems = items;
    }

    @NonNull
    @Override
    public MapListRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MapListRecyclerAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.map_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MapListRecyclerAdapter.ViewHolder holder, int position) {
        SearchResultItem item = mItems.get(position);
        holder.name.setText(item.getKey());
        // The listener captures this position's item, so when a holder is recycled and rebound it
        // gets a new listener that carries its new item.
        holder.itemView.setOnClickListener(view -> EventBus.getDefault().post(new MapEntitySelected(item)));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
