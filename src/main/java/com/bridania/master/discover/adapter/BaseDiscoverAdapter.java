/*
 * Feeds a RecyclerView with one fixed header view at position 0 followed by one card per
 * DiscoverModel, so adapter position p shows list index p-1. Binding a card fills its title and
 * image, pads it by its place in the grid, and sets a click that logs an analytics event and opens
 * the detail screen for the model's type. Artist cards may also show a Soundcloud play button,
 * whose visibility comes from a shared cache or an asynchronous track check. Play or pause icons
 * follow static state set through setPlayingSoundcloud, and taps on the button are handed to the
 * listener given at construction.
 */
package com.bridania.master.discover.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.discover.BaseDiscoverFragment;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.soundcloud.SoundcloudApiClient;
import com.bridania.master.soundcloud.SoundcloudDiscoverCache;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestTextView;

import java.util.List;

/**
 * Adapter of items displayed in the Discover menu
 */
public class BaseDiscoverAdapter extends RecyclerView.Adapter<BaseDiscoverAdapter.ViewHolder> implements BaseDiscoverFragment.Callback {

    /**
     * View-type codes from getItemViewType; type 0 reuses the single headerView passed in, and
     * type 1 inflates a new card layout.
     */
    public static int VIEW_TYPE_HEADER = 0;
    public static int VIEW_TYPE_ITEM = 1;

    /**
     * Static, so the playing URL and its play state are shared by every instance of this adapter.
     * Each artist bind compares its own URL against them to pick the pause or play icon.
     */
    private static String playingSoundcloudUrl = "";
    private static boolean isSoundcloudPlaying = false;

    private Context context;
    private List<DiscoverModel> discoverModels;
    private OnSoundcloudPlayListener playListener;
    private final View headerView;
    /**
     * Chooses between the two-column and one-column padding schemes in onBindViewHolder.
     */
    private boolean isTwoColumn = true;

    public BaseDiscoverAdapter(Context context, View headerView, List<DiscoverModel> discoverModels, boolean isTwoColumn,
                               OnSoundcloudPlayListener listener) {
        this.context = context;
        this.discoverModels = discoverModels;
        this.headerView = headerView;
        this.isTwoColumn = isTwoColumn;
        this.playListener = listener;
    }

    /**
     * Swaps the list reference without any notify call, so rows only change once the RecyclerView
     * is told to rebind.
     */
    public void setData(List<DiscoverModel> discoverModels) {
        this.discoverModels = discoverModels;
    }

    @Override
    public BaseDiscoverAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only position 0 is a header, so the same headerView instance is wrapped whenever this
        // type is requested.
        if(viewType == VIEW_TYPE_HEADER) {
            return new ViewHolder(headerView);
        } else {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_item_view_v3, null, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(isHeader(position)) {
            return VIEW_TYPE_HEADER;
        }
        return VIEW_TYPE_ITEM;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The header's content belongs to whoever built headerView, so nothing is bound for it.
        if(isHeader(position)) {
            return;
        }

        if(discoverModels == null || discoverModels.size() == 0) {
            return;
        }

        // Shifts by one because the header occupies position 0; for example, position 1 binds list
        // index 0 and position 3 binds index 2.
        final DiscoverModel discoverModel = discoverModels.get(position-1);
        if(discoverModel == null) {
            return;
        }

        final String discoverTitle = discoverModel.getDiscoverTitle();

        holder.mName.setText(discoverTitle);
        ImageLoader.loadImage(holder.mImage.getContext(), discoverModel.getDiscoverImageUrl(), holder.mImage);

        // Hidden first because a recycled holder may still be visible from an earlier artist row;
        // only the Soundcloud branch below can show it again.
        holder.mPlayHolder.setVisibility(View.GONE);

        // Raw pixel values, since View.setPadding takes pixels.
        int paddingSmall = 5;
        int paddingBig = 10;

        //pad each cell according to its position in the grid
        if(isTwoColumn) {
            // getItemCount includes the header, so an odd count means an even number of cards. For
            // example, 4 cards give a count of 5: position 2 gets (5,5,10,5), which is a wide
            // right edge, and position 3 gets (10,5,5,5), which is a wide left edge.
            if (getItemCount() % 2 != 0) {
                if (position % 2 == 0) {
                    holder.mItemView.setPadding(paddingSmall, paddingSmall, paddingBig, paddingSmall);
                } else {
                    holder.mItemView.setPadding(paddingBig, paddingSmall, paddingSmall, paddingSmall);
                }

            } else {
                // With an odd number of cards (e.g. 3 cards, count 4), the first card gets 10 on
                // every side. Later odd positions get a wide right edge and even positions a wide
                // left edge, with no top padding, so the gap above a card comes from the bottom
                // padding of the card before it.
                if (position == 1) {
                    holder.mItemView.setPadding(paddingBig, paddingBig, paddingBig, paddingBig);

                } else {
                    if (position % 2 == 1) {
                        holder.mItemView.setPadding(paddingSmall, 0, paddingBig, paddingBig);
                    } else {
                        holder.mItemView.setPadding(paddingBig, 0, paddingSmall, paddingBig);
                    }

                }
            }
        } else {
            //one column
            if(position == 1) {
                // The first card is padded 10 on all sides; later cards drop the top padding so
                // that the previous card's bottom padding of 10 forms the gap.
                holder.mItemView.setPadding(paddingBig, paddingBig, paddingBig, paddingBig);
            } else {
                holder.mItemView.setPadding(paddingBig, 0, paddingBig, paddingBig);
            }
        }

        // The likes area is hidden on every card.
        holder.mLikesHolder.setVisibility(View.GONE);
        holder.mSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // The model is the one captured when this row was bound. Model types not listed in
                // the switch fall through with no action.
                Model.ModelType modelType = discoverModel.getModelType();
                Bundle analyticsBundle;

                // Each case logs the model's category and title before starting its activity.
                // ARTIST, EVENT and POI log under the discover event name, while NEWS logs under
                // the featured-news event name.
                switch (modelType) {
                    case ARTIST :
                        analyticsBundle = new Bundle();

                        analyticsBundle.putString(context.getString(R.string.analytics_param_key_category),
                                context.getString(R.string.analytics_param_value_artist));
                        analyticsBundle.putString(context.getString(R.string.analytics_param_key_name),
                                discoverModel.getDiscoverTitle());

                        AnalyticsManagerVersion4.trackEvent(context, context.getString(R.string.analytics_event_discover),
                                analyticsBundle);

                        v.getContext().startActivity(ArtistDetailActivity.createArtistIntent(v.getContext(),
                                discoverModel.getId()));
                        break;
                    case EVENT :
                        Intent intent;
                        // Casts to Event, so every model of type EVENT has to be an Event
                        // instance.
                        long artistId = ((Event) discoverModel).getArtistId();
                        analyticsBundle = new Bundle();

                        analyticsBundle.putString(context.getString(R.string.analytics_param_key_category),
                                context.getString(R.string.analytics_param_value_event));
                        analyticsBundle.putString(context.getString(R.string.analytics_param_key_name),
                                discoverModel.getDiscoverTitle());

                        AnalyticsManagerVersion4.trackEvent(context, context.getString(R.string.analytics_event_discover),
                                analyticsBundle);

                        //check the app mode and send to the appropriate activity/view
                        if(PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
                            intent = TourEventDetailActivity.createEventIntent(v.getContext(), artistId, discoverModel.getId());
                            v.getContext().startActivity(intent);
                        } else {
                            intent = ArtistDetailActivity.createEventIntent(v.getContext(), artistId, discoverModel.getId());
                            v.getContext().startActivity(intent);
                        }

                        break;
                    case POI :
                        analyticsBundle = new Bundle();

                        analyticsBundle.putString(context.getString(R.string.analytics_param_key_category),
                                context.getString(R.string.analytics_param_value_poi));
                        analyticsBundle.putString(context.getString(R.string.analytics_param_key_name),
                                discoverModel.getDiscoverTitle());

                        AnalyticsManagerVersion4.trackEvent(context, context.getString(R.string.analytics_event_discover),
                                analyticsBundle);

                        intent = new Intent(v.getContext(), POIDetailActivity.class);
                        intent.putExtra("poi_id", discoverModel.getId());
                        v.getContext().startActivity(intent);
                        break;
                    case NEWS :
                        analyticsBundle = new Bundle();

                        analyticsBundle.putString(context.getString(R.string.analytics_param_key_category),
                                context.getString(R.string.analytics_param_value_news));
                        analyticsBundle.putString(context.getString(R.string.analytics_param_key_name),
                                discoverModel.getDiscoverTitle());

                        AnalyticsManagerVersion4.trackEvent(context, context.getString(R.string.analytics_event_featurednews),
                                analyticsBundle);

                        intent = new Intent(v.getContext(), NewsDetailActivity.class);
                        intent.putExtra("news_id", discoverModel.getId());
                        v.getContext().startActivity(intent);
                        break;
                }
            }
        });

        final String soundcloudUrl;
        // Runs only for artists when Soundcloud discovery is enabled. For every other row, the
        // play button stays hidden as set above.
        if(PreferencesFactory.getActiveAppPreferences().soundcloudDiscoverEnabled()
                && discoverModel.getModelType().equals(Model.ModelType.ARTIST)) {
            // The asynchronous callback changes this holder only while it still shows this row; a
            // holder recycled for another row meanwhile is left to that row's bind.
            final ViewHolder boundHolder = holder;
            // Captured so the callback can tell whether the holder still sits at the position it
            // was bound for.
            final int boundPosition = position;
            soundcloudUrl = ((Artist) discoverModel).getSoundcloud();
            String artistSoundcloudUrl = ((Artist) discoverModel).getSoundcloud();
            // The first bind of an unchecked URL queries Soundcloud asynchronously, and onFinished
            // stores the answer so later binds read it synchronously below. A null or empty URL is
            // never queried and its button stays hidden.
            if(!SoundcloudDiscoverCache.hasArtistTracksBeenChecked(artistSoundcloudUrl)) {
                if(artistSoundcloudUrl == null || artistSoundcloudUrl.equals("")) {
                    holder.mPlayHolder.setVisibility(View.GONE);
                } else {
                    SoundcloudApiClient.checkIfUserHasTracks(context, artistSoundcloudUrl,
                            new SoundcloudApiClient.OnSoundcloudHasTracksListener() {
                        @Override
                        public void onFinished(boolean hasTracks) {
                            SoundcloudDiscoverCache.putArtist(soundcloudUrl, hasTracks);
                            // A different adapter position means the holder was recycled or moved
                            // in the meantime. The result is still cached above, but the view is
                            // left alone.
                            if(boundHolder.getAdapterPosition() != boundPosition) {
                                return;
                            }
                            if(hasTracks) {
                                boundHolder.mPlayHolder.setVisibility(View.VISIBLE);
                            } else {
                                boundHolder.mPlayHolder.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError() {
                            // Unlike onFinished, nothing is written to the cache here; the button
                            // is simply hidden if the holder still shows this row.
                            if(boundHolder.getAdapterPosition() != boundPosition) {
                                return;
                            }
                            boundHolder.mPlayHolder.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                boolean hasTracks = SoundcloudDiscoverCache.doesArtistHaveTracks(artistSoundcloudUrl);
                if(hasTracks) {
                    holder.mPlayHolder.setVisibility(View.VISIBLE);
                } else {
                    holder.mPlayHolder.setVisibility(View.GONE);
                }
            }

            // Pause appears only when this artist's URL equals the shared playing URL and the
            // playing flag is set. The null check covers setPlayingSoundcloud being given a null
            // URL.
            if(playingSoundcloudUrl != null && playingSoundcloudUrl.equals(artistSoundcloudUrl) && isSoundcloudPlaying) {
                holder.mPlayHolder.setBackgroundResource(R.drawable.pause_btn);
            } else {
                holder.mPlayHolder.setBackgroundResource(R.drawable.play_btn);
            }

            holder.mPlayHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only forwards the URL; icons change only after setPlayingSoundcloud updates
                    // the shared state.
                    playListener.onPlay(soundcloudUrl);

                }
            });
        }
    }

    /**
     * Updates the shared state and rebinds every row, so the pause icon moves to the matching
     * artist and all other artist cards show play.
     */
    public void setPlayingSoundcloud(String url, boolean isPlaying) {
        BaseDiscoverAdapter.playingSoundcloudUrl = url;
        BaseDiscoverAdapter.isSoundcloudPlaying = isPlaying;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Adds one for the header; for example, 4 models give 5 positions, 0 through 4.
        return discoverModels.size() + 1;
    }

    @Override
    public void onScroll(int y) {

    }

    public boolean isHeader(int position) {
        return position == 0;
    }

    /**
     * For the header view, any id it lacks leaves the field null. onBindViewHolder returns at
     * position 0 before touching any field.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mPlayHolder;
        public FestTextView mName;
        public ImageView mImage;
        public View mGradient;
        public TextView mLikes;
        public View mSelectView;
        public View mLikesHolder;
        public View mItemView;

        public ViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            mName = itemView.findViewById(R.id.discover_item_FestTextView);
            mImage = itemView.findViewById(R.id.discover_item_ImageView);
            mGradient = itemView.findViewById(R.id.discover_gradient);
            mLikes = itemView.findViewById(R.id.discover_item_likes_count);
            mSelectView = itemView.findViewById(R.id.discover_item_btn);
            mLikesHolder = itemView.findViewById(R.id.discover_item_likes_holder);
            mPlayHolder = itemView.findViewById(R.id.discover_play_button);
        }
    }

    /**
     * Receives the Soundcloud URL of the artist whose play button was tapped.
     */
    public interface OnSoundcloudPlayListener {
        void onPlay(String artistUrl);
    }
}
