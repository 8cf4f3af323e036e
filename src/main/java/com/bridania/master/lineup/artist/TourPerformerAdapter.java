/*
 * Feeds a RecyclerView grid of performers, with an optional sponsor banner in position 0. The
 * mShowHeader flag sets both the item count and the offset between adapter positions and list
 * indexes, so isHeader, getItemCount and onBindViewHolder all shift by one together. The nested
 * decoration must be given the same header flag to pad the cells correctly. The banner's sponsor
 * view is captured when its holder is created and is handed out through
 * getSponsorRotatingSponsorView.
 */
package com.bridania.master.lineup.artist;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.lineup.sponsor.RotatingSponsorView;
import com.bridania.master.model.Artist;
import com.bridania.master.util.ImageLoader;

import java.util.List;

/**
 * The performers of the tour lineup as grid cells (image and name), led by a full-width rotating
 * sponsor header while that is enabled.
 */
public class TourPerformerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_PERFORMER = 1;

    public interface OnClickPerformerListener {
        void onClickPerformer(Artist artist);
    }

    private final Context mContext;
    /**
     * Must not be null, because getItemCount calls size on it.
     */
    private List<Artist> mArtists;
    private boolean mShowHeader;
    /**
     * Null until a header holder has been created, and replaced each time one is inflated.
     */
    private RotatingSponsorView mSponsorView;
    private OnClickPerformerListener mListener;

    public TourPerformerAdapter(Context context, List<Artist> artists, boolean hasSponsors) {
        mContext = context;
        mArtists = artists;
        mShowHeader = hasSponsors;
    }

    public void setOnClickPerformerListener(OnClickPerformerListener listener) {
        mListener = listener;
    }

    public RotatingSponsorView getSponsorRotatingSponsorView() {
        return mSponsorView;
    }

    public void setData(List<Artist> artists) {
        mArtists = artists;
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the new header state takes effect with the next
     * refresh, for example through setData.
     */
    public void enableSponsorHeader(boolean show) {
        mShowHeader = show;
    }

    public boolean isHeader(int position) {
        return mShowHeader && position == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_PERFORMER;
    }

    @Override
    public int getItemCount() {
        // With the header, three artists give four items: the header at 0 and the artists at 1 to
        // 3.
        return mArtists.size() + (mShowHeader ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_HEADER) {
            View header = inflater.inflate(R.layout.rotating_sponsor_banner, parent, false);
            mSponsorView = header.findViewById(R.id.sponsor_view);
            return new RecyclerView.ViewHolder(header) {
            };
        }
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.tour_performer_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position)) {
            return;
        }
        // Removes the header slot, so with the header shown, position 1 reads mArtists index 0.
        final Artist artist = mArtists.get(position - (mShowHeader ? 1 : 0));
        ((TextView) holder.itemView.findViewById(R.id.performer_name)).setText(artist.getName());
        ImageLoader.loadImageWithPlaceholder(mContext, artist.getBigImageUrl(), (ImageView) holder.itemView.findViewById(R.id.performer_image),
                R.drawable.list_view_default_ic);
        // The listener is read at click time, so a listener set after binding still receives
        // clicks.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickPerformer(artist);
            }
        });
    }

    /**
     * Even gaps around the cells of a two-column grid; the header spans the width without gaps.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private final int mSpacing;
        private final boolean mHasHeader;

        public GridSpacingItemDecoration(int spacingPx, boolean hasHeader) {
            mSpacing = spacingPx;
            mHasHeader = hasHeader;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Turns the position into a performer index by removing the header slot. The header
            // (index -1) and a view no longer in the adapter (NO_POSITION, which gives a negative
            // index) keep zero offsets.
            int index = parent.getChildAdapterPosition(view) - (mHasHeader ? 1 : 0);
            if (index < 0) {
                return;
            }
            boolean left = index % 2 == 0;
            // Even indexes are the left column. With a spacing of 16, a left cell gets 16 left and
            // 8 right, and a right cell 8 left and 16 right, so cells are 16 apart, like the outer
            // edges. Only the first row (indexes 0 and 1) gets top space, and every cell gets 16
            // at the bottom.
            outRect.set(left ? mSpacing : mSpacing / 2, index < 2 ? mSpacing : 0, left ? mSpacing / 2 : mSpacing, mSpacing);
        }
    }
}
