/*
 * Binds a list of filters into recycled rows and keeps each filter's checked flag in step with its
 * checkbox. The adapter reads the caller's list and passes taps to the caller's listener. Binding
 * writes the filter's state into the row, and a checkbox change writes back into that same filter
 * object, so the caller reads selections straight from its own list.
 */
package com.bridania.master.map.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;

import java.util.List;

/**
 * Rows of map filters, each a name and a checkbox; a tap on the row goes to the listener, which
 * flips the checkbox or opens a deeper list.
 */
public class MapFiltersAdapter extends RecyclerView.Adapter<MapFiltersAdapter.ViewHolder> {

    /**
     * Gets the row's checkbox along with the filter, so a listener that toggles the box also
     * updates the filter, through the change listener set in onBindViewHolder.
     */
    public interface OnClickFilterListener {
        void onClick(MapPinCategoryFilter filter, CheckBox checkBox);
    }

    /**
     * Read on every bind; after the caller changes it, this adapter must be notified before rows
     * show the change.
     */
    private final List<MapPinCategoryFilter> mFilters;
    private final OnClickFilterListener mListener;

    public MapFiltersAdapter(List<MapPinCategoryFilter> filters, OnClickFilterListener listener) {
        mFilters = filters;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.map_filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final MapPinCategoryFilter filter = mFilters.get(position);
        holder.name.setText(filter.getName());
        // A category with types opens its type list, so it shows an arrow instead of a checkbox.
        holder.checkBox.setVisibility(filter.hasTypes() ? View.GONE : View.VISIBLE);
        holder.arrow.setVisibility(filter.hasTypes() ? View.VISIBLE : View.GONE);
        // Cleared first because a recycled row still holds the listener of the filter it showed
        // before, and setChecked would write this filter's state into that old filter.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(filter.isChecked());
        holder.checkBox.setOnCheckedChangeListener((button, checked) -> filter.setChecked(checked));
        holder.itemView.setOnClickListener(view -> mListener.onClick(filter, holder.checkBox));
    }

    @Override
    public int getItemCount() {
        return mFilters.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox checkBox;
        final View arrow;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.filter_name);
            checkBox = itemView.findViewById(R.id.filter_checkbox);
            arrow = itemView.findViewById(R.id.filter_arrow);
        }
    }
}
