/*
 * Shows a label naming the selected category, looking the id up in the list that
 * createCategoryFilterList builds and falling back to the "all" string. The list and the selected
 * id are both kept in the view, and showSelection runs again whenever either one changes. Because
 * of that, the label is right whether the list is built before or after the dialog result arrives.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bridania.master.R;
import com.bridania.master.lineup.CategoryFilter;
import com.bridania.master.lineup.FilterDialogFragment;
import com.bridania.master.model.FilterableType;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar above a list that names the category it is filtered by (-1: all); a tap opens the
 * FilterDialogFragment, whose choice comes back through onActivityResult.
 */
public class CategoryFilterView extends AppCompatTextView {

    /**
     * Changed only by onActivityResult; until then it holds ALL, so the label shows the "all"
     * string.
     */
    private long mSelectedCategoryId = FilterDialogFragment.ALL;
    private final List<CategoryFilter> mFilters = new ArrayList<>();

    public CategoryFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showSelection();
    }

    public long getSelectedCategoryId() {
        return mSelectedCategoryId;
    }

    /**
     * Clearing first means calling this again replaces the filters instead of adding to them. The
     * selected id is kept and looked up again in the new list. The caller gets a copy, so changes
     * it makes never reach mFilters.
     */
    public ArrayList<CategoryFilter> createCategoryFilterList(List<? extends FilterableType> types) {
        mFilters.clear();
        for (FilterableType type : types) {
            mFilters.add(new CategoryFilter(type.getId(), type.getName()));
        }
        showSelection();
        return new ArrayList<>(mFilters);
    }

    /**
     * Takes the choice of the filter dialog.
     */
    public void onActivityResult(Intent data) {
        // A null intent leaves both the selection and the label as they were.
        if (data != null) {
            // An intent without the extra sets the selection back to ALL.
            mSelectedCategoryId = data.getLongExtra(FilterDialogFragment.SELECTED_SUBTYPE_ID, FilterDialogFragment.ALL);
            showSelection();
        }
    }

    private void showSelection() {
        // With an empty list, or no matching id, this default stays. The loop never breaks, so if
        // two filters share an id the last one wins.
        String name = getContext().getString(R.string.filter_all);
        for (CategoryFilter filter : mFilters) {
            if (filter.getId() == mSelectedCategoryId) {
                name = filter.getName();
            }
        }
        setText(getContext().getString(R.string.filter_label, name));
    }
}
