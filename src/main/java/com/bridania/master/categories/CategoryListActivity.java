/*
 * Hosts the category selection screen: it sets the layout and title, puts a new
 * CategoryListFragment into the container, and reports a screen view to analytics on every resume.
 */
package com.bridania.master.categories;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;

public class CategoryListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_list);
        setTitle(R.string.category_list_select);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace, not add, removes any fragment already in the container, so only the new one
        // stays when the activity is created again.
        fragmentTransaction.replace(R.id.container, new CategoryListFragment());
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManagerVersion4.trackScreenView(this, getClass());
    }
}
