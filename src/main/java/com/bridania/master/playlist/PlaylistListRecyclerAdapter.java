/*
 * Binds a list of PlaylistItem into rows that show a title, a rounded image and a gradient
 * overlay. Each bind gives the row a click listener that logs a play event named after the title
 * and then hands the item's uri to the PlaylistItemListener passed to the constructor. The list is
 * used as passed in, and a null list gives zero rows.
 */
package com.bridania.master.playlist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.playlist.model.PlaylistItem;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class PlaylistListRecyclerAdapter
        extends RecyclerView.Adapter<PlaylistListRecyclerAdapter.ViewHolder> {
    /**
     * May be null; getItemCount reports 0 in that case, so nothing is bound.
     */
    private List<PlaylistItem> playlists;
    private PlaylistItemListener itemListener;
    /**
     * Used to load images and to read the analytics strings when a row is clicked.
     */
    private Context context;

    interface PlaylistItemListener {
        void onPlaylistSelected(String playlistUri);
    }

    public PlaylistListRecyclerAdapter(final Context context, List<PlaylistItem> playlistItemList,
                                       PlaylistItemListener itemSelectedListener) {
        this.context = context;
        playlists = playlistItemList;
        itemListener = itemSelectedListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.playlist_landing_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlaylistListRecyclerAdapter.ViewHolder holder, final int position) {
        // The title is read once per bind and reused both for the text and for the analytics name.
        String playlistTitle = playlists.get(position).getTitle();
        holder.titleText.setText(playlistTitle);
        ImageLoader.loadRoundedFitImageWithPlaceholder(context,
                playlists.get(position).getImageUrl(), holder.imageView, R.drawable.playlist_placeholder, 20);
        // The overlay view is given a null url, with the gradient drawable as its placeholder.
        ImageLoader.loadRoundedStretchedImageWithPlaceholder(context,
                null, holder.gradientView, R.drawable.spotify_playlists_gradient_overlay, 20);
        // Each bind replaces the row's listener, so a recycled row acts on the item most recently
        // bound to it.
        holder.itemView.setOnClickListener(v -> {
            final Bundle params = new Bundle();
            params.putString(context.getString(R.string.analytics_param_key_category),
                    context.getString(R.string.analytics_param_value_radio));
            params.putString(context.getString(R.string.analytics_param_key_type),
                    context.getString(R.string.analytics_param_value_playlist));
            params.putString(context.getString(R.string.analytics_param_key_name), playlistTitle);
            final String event = context.getString(R.string.analytics_event_play);
            AnalyticsManagerVersion4.trackEvent(context, event, params);

            // The analytics event is logged before the listener receives the uri, even if the
            // listener then fails.
            itemListener.onPlaylistSelected(playlists.get(position).getUri());
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        if (playlists != null) {
            return playlists.size();
        }
        return 0;
    }

    /**
     * Looks up the three views once per inflated row, so onBindViewHolder only sets their content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private ImageView imageView;
        private ImageView gradientView;

        public ViewHolder(@NonNull final View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.playlist_title_text);
            imageView = itemView.findViewById(R.id.playlist_image);
            gradientView = itemView.findViewById(R.id.playlist_image_gradient);

        }
    }
}
