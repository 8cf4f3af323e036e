/*
 * Builds the rows from the filters argument with a leading All row at position 0, so row i maps to
 * filter i - 1. The row whose id equals the selected id is checked; if no id matches, All stays
 * checked.
 */
package com.bridania.master.lineup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bridania.master.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen list of the CATEGORY_FILTERS choices plus "All", with SELECTED_SUBTYPE_ID checked.
 * A tap hands the chosen id (ALL for all) to the target fragment's onActivityResult, with the
 * target request code and RESULT_FILTER as result code, and closes the list.
 */
public class FilterDialogFragment extends Fragment {

    public static final String CATEGORY_FILTERS = "CATEGORY_FILTERS";
    public static final String SELECTED_SUBTYPE_ID = "SELECTED_SUBTYPE_ID";
    public static final long ALL = -1L;
    public static final int RESULT_FILTER = 123;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_dialog_fragment, container, false);
        // The list argument must be present, since a null list fails at filters.size() below.
        final List<CategoryFilter> filters = getArguments().getParcelableArrayList(CATEGORY_FILTERS);
        // Without the argument the selected id is ALL, which leaves the All row checked.
        long selectedId = getArguments().getLong(SELECTED_SUBTYPE_ID, ALL);

        List<String> names = new ArrayList<>();
        names.add(getString(R.string.filter_all));
        int checked = 0;
        for (int i = 0; i < filters.size(); i++) {
            names.add(filters.get(i).getName());
            if (filters.get(i).getId() == selectedId) {
                // Offset by one for the All row. With filter ids 7 and 9 and selected id 9, the
                // rows are All followed by the two names, and checked is 2. If ids repeat, the
                // last match wins.
                checked = i + 1;
            }
        }

        ListView list = view.findViewById(R.id.filter_list);
        // Single choice mode lets the single-choice row layout show exactly one checked mark.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, names));
        list.setItemChecked(checked, true);
        list.setOnItemClickListener((parent, row, position, id) -> {
            // Reverse mapping: row 0 gives ALL, and row 2 in the example above gives filter 1, id
            // 9.
            Intent data = new Intent().putExtra(SELECTED_SUBTYPE_ID, position == 0 ? ALL : filters.get(position - 1).getId());
            // commit only schedules the removal, so the target's callback below still runs while
            // this fragment is attached.
            getParentFragmentManager().beginTransaction().remove(this).commit();
            // With no target fragment the choice is dropped, but the list still closes.
            if (getTargetFragment() != null) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), RESULT_FILTER, data);
            }
        });
        return view;
    }
}
