package com.bridania.master.retail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;

/**
 * The POI lists of the map pin categories of a menu entry's tag (ids, e.g. "1,2") as tabs, under
 * the entry's title.
 */
public class CustomRetailActivity extends BaseActivity {

    public static Intent createStandardIntent(Context context, String tag, String title) {
        // The tag lists category ids separated by commas, which ModelQueries resolves. The title
        // becomes the screen title.
        return new Intent(context, CustomRetailActivity.class).putExtra("tag", tag).putExtra("title", title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        // There is no favourites tab here. The tabs follow the order the query returns the
        // categories.
        ConfigurableRetailTabActivity.showCategoryTabs(this,
                ModelQueries.getMapPinCategories(DatabaseFactory.getAppDatabase(), getIntent().getStringExtra("tag")), false);
    }
}
