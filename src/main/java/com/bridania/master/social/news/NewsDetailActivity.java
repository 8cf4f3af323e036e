/*
 * Loads one News model through ModelCore by the id in the intent. It fills in the title, a
 * formatted date and time, and the text rendered from HTML. The link button opens the item's URL
 * in WebActivity, or is hidden when there is no URL.
 */
package com.bridania.master.social.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.web.WebActivity;

/**
 * One news item (extra news_id): its title, date and text, and its link when it has one.
 */
public class NewsDetailActivity extends BaseActivity {

    public static Intent createIntent(Context context, long newsId, int appId) {
        return new Intent(context, NewsDetailActivity.class).putExtra("news_id", newsId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_activity);

        // A missing extra yields id 0. The created date is in seconds and DateUtils takes
        // milliseconds, so 1,000 becomes 1,000,000.
        final News news = (News) ModelCore.getCore().requestModel(Model.ModelType.NEWS, getIntent().getLongExtra("news_id", 0));
        ((TextView) findViewById(R.id.news_title)).setText(news.getTitle());
        ((TextView) findViewById(R.id.news_date)).setText(DateUtils.formatDateTime(this, news.getCreatedDate() * 1000,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        ((TextView) findViewById(R.id.news_text)).setText(news.getText() == null ? "" : Html.fromHtml(news.getText()));

        View link = findViewById(R.id.news_link_btn);
        // A null or empty URL hides the button, so no tap can open WebActivity without an address.
        if (news.getUrl() == null || news.getUrl().isEmpty()) {
            link.setVisibility(View.GONE);
        } else {
            link.setOnClickListener(v -> startActivity(WebActivity.createIntent(this, news.getUrl(), news.getTitle())));
        }
    }
}
