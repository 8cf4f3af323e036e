/*
 * Binds a list of categories to rows of category_list_item, each showing the category's name, and
 * reports a tapped row's category to the listener. The list is held by reference and its size is
 * read on each call, so whoever changes it must call the adapter's notify methods.
 */
package com.bridania.master.categories;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.model.Categories;

import java.util.List;

/**
 * One row per category, naming it; a tap reports the category.
 */
public class CategoryListRecyclerAdapter extends RecyclerView.Adapter<CategoryListRecyclerAdapter.ViewHolder> {

    public interface OnCategorySelectedListener {
        void onCategorySelected(Categories category);
    }

    private final List<Categories> mCategories;
    private final OnCategorySelectedListener mListener;

    public CategoryListRecyclerAdapter(List<Categories> categories, OnCategorySelectedListener listener) {
        mCategories = categories;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Categories category = mCategories.get(position);
        holder.mName.setText(category.getCategoryName());
        // The listener is set again on each bind and captures this position's category, so a
        // recycled row reports the category it now shows, not the one it showed before.
        holder.itemView.setOnClickListener(v -> mListener.onCategorySelected(category));
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView mName;

        ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder rather than on every bind.
            mName = itemView.findViewById(R.id.category_name);
        }
    }
}
