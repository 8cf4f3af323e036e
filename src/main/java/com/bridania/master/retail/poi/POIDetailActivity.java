/*
 * Loads one POI through ModelCore using the id in the intent, and fills the detail layout from it.
 * Its buttons open the web screen, the map screen and the review dialog. Reviews appear only for
 * POIs in the reviewable id list. After the review dialog saves a row, it posts the "review"
 * result and showReviews rebuilds the list from the database.
 */
package com.bridania.master.retail.poi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapActivity;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.model.ReviewModel;
import com.bridania.master.model.VendorReview;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.web.WebActivity;

/**
 * The detail of the POI of the extra poi_id: its image, name, category, description, links,
 * favourite box and place on its map; for a reviewable type also its rating and reviews, and a
 * review to write.
 */
public class POIDetailActivity extends BaseActivity {

    private POI mPoi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_detail_activity);
        // The id defaults to 0 when the extra is absent.
        mPoi = (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, getIntent().getLongExtra("poi_id", 0), false);
        setTitle(mPoi.getName());

        ImageLoader.loadImageWithPlaceholder(this, mPoi.getBigImageUrl(), findViewById(R.id.poi_detail_image),
                R.drawable.list_view_default_ic);
        ((TextView) findViewById(R.id.poi_detail_name)).setText(mPoi.getName());
        ((TextView) findViewById(R.id.poi_detail_category)).setText(getString(R.string.poi_detail_category,
                ModelQueries.getPOICategoryNameFromCategoryId(DatabaseFactory.getAppDatabase(), mPoi.getMapPinCategoryId()),
                mPoi.getTypeDisplayName()));
        ((TextView) findViewById(R.id.poi_detail_description)).setText(mPoi.getDescription());

        CheckBox favorite = findViewById(R.id.poi_detail_favorite);
        // The box is set before its listener is attached, so showing the stored state does not
        // write it back.
        favorite.setChecked(mPoi.isFavorited());
        favorite.setOnCheckedChangeListener((box, checked) -> mPoi.setIsFavorited(checked));

        // Each link button is hidden when the POI lacks that link, by passing a null url.
        showLink(R.id.poi_detail_website, mPoi.hasWebsite() ? mPoi.getWebsite() : null);
        showLink(R.id.poi_detail_facebook, mPoi.hasFacebook() ? mPoi.getFacebook() : null);
        showLink(R.id.poi_detail_instagram, mPoi.hasInstagram() ? mPoi.getInstagram() : null);

        View map = findViewById(R.id.poi_detail_map);
        // A map id of 0 or less means there is no preferred map, so the map button is hidden.
        map.setVisibility(mPoi.getPreferredMapId() > 0 ? View.VISIBLE : View.GONE);
        // MapActivity receives the map to open and the pin type and id to locate.
        map.setOnClickListener(v -> startActivity(new Intent(this, MapActivity.class)
                .putExtra("map_id", mPoi.getPreferredMapId()).putExtra("pin_type", "POI").putExtra("pin_id", mPoi.getId())));

        // Whether a POI is reviewable depends on its id being in the database's list, not on a
        // field of the POI.
        boolean reviewable = POI.getAllReviewablePOIIds(DatabaseFactory.getAppDatabase()).contains(mPoi.getId());
        findViewById(R.id.poi_detail_reviews_section).setVisibility(reviewable ? View.VISIBLE : View.GONE);
        if (reviewable) {
            ((RatingHolder) findViewById(R.id.poi_detail_rating)).setText(RatingHolder.stars((int) Math.round(mPoi.getAverageRating()))
                    + "  " + mPoi.getReviewCount() + " " + getString(mPoi.getReviewCount() == 1 ? R.string.review_label : R.string.reviews_label));
            findViewById(R.id.poi_detail_review_btn).setOnClickListener(v ->
                    ReviewDialogFragment.newVendorInstance(mPoi).show(getSupportFragmentManager(), null));
            // The listener is tied to this activity's lifecycle, so a saved review triggers
            // showReviews once the activity is started.
            getSupportFragmentManager().setFragmentResultListener("review", this, (key, result) -> showReviews());
            showReviews();
        }
    }

    private void showLink(int buttonId, String url) {
        View button = findViewById(buttonId);
        button.setVisibility(url == null ? View.GONE : View.VISIBLE);
        // Each button captures its own url.
        button.setOnClickListener(v -> startActivity(WebActivity.createIntent(this, url, mPoi.getName())));
    }

    private void showReviews() {
        LinearLayout reviews = findViewById(R.id.poi_detail_reviews);
        // Old rows are removed first so that a reload after a new review does not duplicate them.
        reviews.removeAllViews();
        for (ReviewModel model : ModelQueries.getReviewsByPOI(DatabaseFactory.getAppDatabase(), mPoi.getId())) {
            // The cast requires getReviewsByPOI to return VendorReview models.
            VendorReview review = (VendorReview) model;
            TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, reviews, false);
            // A rating of 4 with title "Great" and text "Nice" shows four full stars and one empty
            // star, two spaces and "Great", then "Nice" on the next line. A null title or null
            // text adds nothing.
            row.setText(RatingHolder.stars(review.getRating()) + (review.getTitle() == null ? "" : "  " + review.getTitle())
                    + (review.getReviewText() == null ? "" : "\n" + review.getReviewText()));
            reviews.addView(row);
        }
    }
}
