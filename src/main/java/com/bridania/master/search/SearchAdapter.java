/*
 * Binds a list of search results to rows showing each item's key and a rounded image, and turns a
 * tap into navigation to the matching detail screen. The click handler switches on the item's type
 * string. Artists, events, points of interest and news each log a search analytics event through
 * postAnalytics and then start their own activity with the item's entity id. Events need an extra
 * model lookup to find the artist id, and the current app mode decides which event screen opens.
 */
package com.bridania.master.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchResultHolder> {
    /**
     * Held by reference as passed to the constructor. Binding and getItemCount read it directly,
     * so later changes to the list need a notify call before they show.
     */
    public List<SearchResultItem> mSearchResults;

    public SearchAdapter(List<SearchResultItem> results) {
        mSearchResults = results;
    }

    @Override
    @NonNull
    public SearchResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.search_result_item, parent, false);
        return new SearchResultHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchResultHolder holder, int position) {
        final SearchResultItem item = mSearchResults.get(position);

        holder.result.setText(item.getKey());

        ImageLoader.loadRoundedFitImageWithPlaceholder(holder.image.getContext(), item.getImage(),
                holder.image, R.drawable.list_view_default_ic, 8);

        // A new listener is set on every bind because holders are reused. It captures this
        // position's item, so a recycled row never opens the item it showed before.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unknown types fall to default, and the tap does nothing.
                switch (item.getType()) {
                    case "ARTIST":
                        postAnalytics(view.getContext(), view.getContext()
                                .getString(R.string.search_artist_tab), item.getKey());

                        view.getContext().startActivity(ArtistDetailActivity
                                .createArtistIntent(view.getContext(), item.getEntityId()));
                        break;

                    case "EVENT":
                        // Analytics is posted before the lookup, so an event whose model fails to
                        // load is still logged but opens nothing. Any exception is caught and
                        // printed.
                        try {
                            postAnalytics(view.getContext(), view.getContext()
                                    .getString(R.string.search_event_tab), item.getKey());

                            Event event = (Event) ModelCore.getCore()
                                    .requestModel(Model.ModelType.EVENT, item.getEntityId());
                            long artistId = event.getArtistId();
                            GlobalPreferences.AppMode appMode = PreferencesFactory.getGlobalPreferences().getAppMode();
                            // Festival-tour mode opens the tour event screen. Every other mode
                            // opens the event inside the artist detail screen. Both are keyed by
                            // artist id and event id.
                            if (appMode == GlobalPreferences.AppMode.FEST_TOUR) {
                                Intent intent = TourEventDetailActivity
                                        .createEventIntent(view.getContext(),
                                                artistId, item.getEntityId());
                                view.getContext().startActivity(intent);
                            } else {
                                Intent intent = ArtistDetailActivity.createEventIntent(
                                        view.getContext(), artistId, item.getEntityId());
                                view.getContext().startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case "POI":
                        // The type label here is the POI analytics value, while the other cases
                        // pass their tab title.
                        postAnalytics(view.getContext(), view.getContext()
                                .getString(R.string.analytics_param_value_poi), item.getKey());

                        Intent intent = new Intent(view.getContext(), POIDetailActivity.class);
                        // The id goes in as a plain extra rather than through a factory method as
                        // for the artist and event screens.
                        intent.putExtra("poi_id", item.getEntityId());
                        view.getContext().startActivity(intent);
                        break;
                    case "NEWS":
                        postAnalytics(view.getContext(),
                                view.getContext().getString(R.string.search_news_tab),
                                item.getKey());

                        Intent newsIntent = new Intent(view.getContext(), NewsDetailActivity.class);
                        newsIntent.putExtra("news_id", item.getEntityId());
                        view.getContext().startActivity(newsIntent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSearchResults.size();
    }


    /**
     * Looks up the three row views once per inflated row, so binding does no repeated findViewById
     * calls.
     */
    public static class SearchResultHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public ImageView image;
        public TextView result;

        public SearchResultHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.item_layout);
            image = view.findViewById(R.id.image);
            result = view.findViewById(R.id.result);
        }
    }

    /**
     * Each tap sends the search event with the universal-search category, the result's type label,
     * and its key as the name. The activity's submit logs a separate query event with only the
     * category.
     */
    private void postAnalytics(Context context, String type, String name) {
        Bundle params = new Bundle();
        params.putString(context.getString(R.string.analytics_param_key_category),
                context.getString(R.string.analytics_param_value_universal_search));
        params.putString(context.getString(R.string.analytics_param_key_type), type);
        params.putString(context.getString(R.string.analytics_param_key_name), name);
        AnalyticsManagerVersion4.trackEvent(context,
                context.getString(R.string.analytics_event_search), params);
    }
}
