/*
 * Reads every FAQ category and its questions from the app database in onCreate and shows them in
 * an ExpandableListView with every group open. Two parallel lists feed a
 * SimpleExpandableListAdapter, matched by index: one map per category under the key name, and for
 * each category a list of question and answer maps.
 */
package com.bridania.master.social.faq;

import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Faq;
import com.bridania.master.model.FaqCategory;
import com.bridania.master.model.ModelQueries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The questions and answers, grouped under their categories.
 */
public class FaqActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Database database = DatabaseFactory.getAppDatabase();
        List<Map<String, String>> categories = new ArrayList<>();
        List<List<Map<String, String>>> faqs = new ArrayList<>();
        for (FaqCategory category : ModelQueries.getAllFaqCategories(database)) {
            categories.add(Collections.singletonMap("name", category.getName()));
            // Every category adds a list, even an empty one, so index i of faqs stays that of
            // category i. For example, with category A holding two questions and B none, faqs
            // holds two rows and then an empty list.
            List<Map<String, String>> rows = new ArrayList<>();
            for (Faq faq : ModelQueries.getAllFaqsForCategory(database, category.getId())) {
                Map<String, String> row = new HashMap<>();
                row.put("question", faq.getQuestion());
                row.put("answer", faq.getAnswer());
                rows.add(row);
            }
            faqs.add(rows);
        }

        ExpandableListView list = new ExpandableListView(this);
        list.setAdapter(new SimpleExpandableListAdapter(this,
                categories, android.R.layout.simple_expandable_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1},
                faqs, android.R.layout.simple_list_item_2, new String[]{"question", "answer"},
                new int[]{android.R.id.text1, android.R.id.text2}));
        setContentView(list);
        // expandGroup works through the adapter already set; opening each group shows all
        // questions without a tap.
        for (int i = 0; i < categories.size(); i++) {
            list.expandGroup(i);
        }
    }
}
