package com.bridania.master.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter and puts separator rows (day, time, first letter ...) before the items that
 * start a new section. Each factory decides, item by item, whether its separator goes before it;
 * the separators of one item come in the order of the factories. Separator rows have no item (null)
 * and the id -1, and cannot be clicked.
 */
public class SeparatorAdapter<T> extends BaseAdapter {

    /**
     * Makes the separators of one kind.
     */
    public interface SeparatorFactory<T> {
        /**
         * Whether a separator goes between before (null for the first item) and current.
         */
        boolean needsSeparator(T before, T current);

        /**
         * The separator shown above current.
         */
        View makeSeparator(T current, View convertView);
    }

    /**
     * Marks an item row. Factory indexes start at 0, so they never equal -1.
     */
    private static final int ITEM = -1;

    private final ListAdapter mAdapter;
    private final List<? extends SeparatorFactory<T>> mFactories;
    /** Per row: the wrapped adapter's position and the factory of the separator, or ITEM. */
    private final List<int[]> mRows = new ArrayList<>();

    public SeparatorAdapter(ListAdapter adapter, List<? extends SeparatorFactory<T>> factories) {
        mAdapter = adapter;
        mFactories = factories;
        // Rows are built at once. After that the observer below rebuilds them whenever the wrapped
        // adapter reports a change.
        buildRows();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Goes through the override below, so the rows are rebuilt before this adapter's
                // own observers hear of the change.
                notifyDataSetChanged();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private T item(int adapterPosition) {
        return (T) mAdapter.getItem(adapterPosition);
    }

    /**
     * Example: items A and B on day 1 and C on day 2, with one day factory, give rows [0,0] [0,-1]
     * [1,-1] [2,0] [2,-1], which is 5 rows. An empty wrapped adapter gives no rows.
     */
    private void buildRows() {
        mRows.clear();
        T before = null;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            T current = item(i);
            for (int f = 0; f < mFactories.size(); f++) {
                if (mFactories.get(f).needsSeparator(before, current)) {
                    // Each factory that answers true adds its own row, so one item can get several
                    // separators, in factory order.
                    mRows.add(new int[]{i, f});
                }
            }
            mRows.add(new int[]{i, ITEM});
            before = current;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The rows are rebuilt before super notifies, so observers that query again see the new
        // count.
        buildRows();
        super.notifyDataSetChanged();
    }

    private boolean isSeparator(int position) {
        // The position must be within getCount(). mRows.get throws otherwise.
        return mRows.get(position)[1] != ITEM;
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    /**
     * The item of the row; null for a separator row and past the end.
     */
    @Override
    public T getItem(int position) {
        if (position < 0 || position >= mRows.size() || isSeparator(position)) {
            return null;
        }
        return item(mRows.get(position)[0]);
    }

    @Override
    public long getItemId(int position) {
        return isSeparator(position) ? -1 : mAdapter.getItemId(mRows.get(position)[0]);
    }

    @Override
    public int getViewTypeCount() {
        // Separators add no view type of their own. They report ITEM_VIEW_TYPE_IGNORE, so the list
        // does not recycle their views.
        return mAdapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isSeparator(position) ? AdapterView.ITEM_VIEW_TYPE_IGNORE : mAdapter.getItemViewType(mRows.get(position)[0]);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because separator rows are always disabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Separators are never clickable. Item rows keep the wrapped adapter's enabled state.
        return !isSeparator(position) && mAdapter.isEnabled(mRows.get(position)[0]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] row = mRows.get(position);
        if (row[1] != ITEM) {
            // Each separator is made from the item it stands above.
            return mFactories.get(row[1]).makeSeparator(item(row[0]), convertView);
        }
        return mAdapter.getView(row[0], convertView, parent);
    }
}
