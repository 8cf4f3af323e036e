/*
 * Shows CitizenPushNotification items in a RecyclerView. Taps change each item's enabled flag in
 * place, in the very list given to the constructor, which getItems hands back so the caller can
 * read the choices.
 */
package com.bridania.master.push.citizen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.push.citizen.models.CitizenPushNotification;
import com.bridania.master.view.FestToggle;

import java.util.ArrayList;

/**
 * The live chat push notifications, one row each; tapping a row turns it on or off.
 */
class CitizenPushSettingAdapter extends RecyclerView.Adapter<CitizenPushSettingAdapter.ViewHolder> {

    /**
     * The adapter and its caller share this list; rows only follow outside changes to it after a
     * notify call.
     */
    private final ArrayList<CitizenPushNotification> mItems;

    CitizenPushSettingAdapter(ArrayList<CitizenPushNotification> items) {
        mItems = items;
    }

    ArrayList<CitizenPushNotification> getItems() {
        return mItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows reuse the push tag row layout, whose name and toggle views ViewHolder looks up
        // once.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.push_tag_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CitizenPushNotification item = mItems.get(position);
        holder.name.setText(item.getName());
        holder.toggle.setChecked(item.isEnabled());
        // Rebinding replaces the listener, so a recycled holder toggles the item at its current
        // position; the toggle is set from the flag after the flip, so an enabled item turns off
        // and shows off.
        holder.itemView.setOnClickListener(v -> {
            item.setEnabled(!item.isEnabled());
            holder.toggle.setChecked(item.isEnabled());
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final FestToggle toggle;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.push_tag_name);
            toggle = view.findViewById(R.id.push_tag_toggle);
        }
    }
}
