/*
 * Builds its list in onResume rather than onCreateView, so every return to the fragment reloads
 * the items. The ids come from ModelQueries, either all news or the notifications of the
 * notification feeds. Each id is loaded as a News model for an ArrayAdapter that shows title and
 * text, and a tap opens NewsDetailActivity. In notification mode every item of those feeds is
 * marked read after the list is built.
 */
package com.bridania.master.social.news;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.base.BaseFragment;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The news, newest first, or only the notifications (the items of the push feeds); unread
 * notifications show in bold and are marked read once the list has been shown.
 */
public class NewsFragment extends BaseFragment {

    private ListView mListView;

    public static NewsFragment newInstance(boolean notifications) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putBoolean("notifications", notifications);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = new ListView(getContext());
        return mListView;
    }

    @Override
    public void onResume() {
        super.onResume();
        final boolean notifications = getArguments().getBoolean("notifications");
        // The feed ids are joined with commas, so feeds 3 and 7 give "3,7"; both notification
        // queries below take this string.
        String feedIds = TextUtils.join(",", ModelQueries.getNotificationFeeds());
        List<News> news = new ArrayList<>();
        for (long id : notifications ? ModelQueries.getAllNotifications(feedIds) : ModelQueries.getAllNews()) {
            // Read past the cache: HasRead changes under it.
            news.add((News) ModelCore.getCore().requestModel(Model.ModelType.NEWS, id, false));
        }

        // The base getView fills text1 from toString, and the override then sets the title and the
        // text itself.
        mListView.setAdapter(new ArrayAdapter<News>(getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, news) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                News item = getItem(position);
                TextView title = view.findViewById(android.R.id.text1);
                title.setText(item.getTitle());
                // Bold applies only in notification mode. The models were loaded before the
                // mark-read below, so unread items still show bold on this pass and plain on the
                // next resume.
                title.setTypeface(null, notifications && !item.isRead() ? Typeface.BOLD : Typeface.NORMAL);
                ((TextView) view.findViewById(android.R.id.text2)).setText(item.getText());
                return view;
            }
        });
        mListView.setOnItemClickListener((parent, view, position, id) -> startActivity(NewsDetailActivity.createIntent(
                getContext(), news.get(position).getId(), PreferencesFactory.getActiveAppPreferences().getAppId())));

        if (notifications) {
            ModelQueries.setAllNotificationsToRead(feedIds);
        }
    }
}
