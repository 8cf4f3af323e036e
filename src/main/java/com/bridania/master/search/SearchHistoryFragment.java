package com.bridania.master.search;

import com.bridania.master.base.BaseFragment;

/**
 * The past queries; the search issue adds the list.
 */
public class SearchHistoryFragment extends BaseFragment {

    public void updateHistory() {
    }
}
