/*
 * Base for profile pages. onCreateView binds the header and two panes, and subclasses then call
 * setupProfileTabs and the setupHeader methods and add views to the panes. chooseTab shows one
 * pane depending on whether the chosen tab's name equals the Schedule label. Header state (liked,
 * has location) feeds onCreateOptionsMenu, and refreshHeader and setupHeaderLocation invalidate
 * the menu so it is rebuilt. The like, share and map hooks do nothing until a subclass overrides
 * them, and background work added to compositeDisposable is disposed in onDestroy.
 */
package com.bridania.master.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A profile page (artist, event, stage): a header with image, title, likes and location, and tabs
 * that switch between the Schedule pane and the About pane, which subclasses fill. The menu offers
 * like, share and the map as the subclass allows.
 */
public abstract class ProfileFragment extends BaseFragment {

    /**
     * Height of the collapsed description in dp; at density 2.0 it becomes 240 px.
     */
    private static final int COLLAPSED_ABOUT_DP = 120;

    /** Set by a subclass showing one event rather than a whole profile. */
    public boolean isEventRequest = false;
    /**
     * Tab labels read in onCreate; chooseTab compares a tab's name with mProfileSchedule to choose
     * the pane.
     */
    protected String mProfileSchedule;
    protected String mProfileAbout;
    /**
     * Disposed in onDestroy; with RxJava, anything added after that is disposed at once.
     */
    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();

    private View mScroll;
    private ImageView mProfileImage;
    private TextView mTitle;
    private TextView mLocation;
    private TextView mLikes;
    private LinearLayout mTabs;
    private LinearLayout mScheduleLayout;
    private LinearLayout mAboutLayout;
    private AboutViewHolder mAbout;
    /**
     * Starts empty so chooseTab does nothing before setupProfileTabs runs.
     */
    private List<String> mTabNames = new ArrayList<>();
    private boolean mHasLocation = false;
    private boolean mLiked = false;
    /**
     * Flipped before use in onClickReadMore, so its starting value is set by
     * setupAboutDescription.
     */
    private boolean mAboutExpanded = false;

    /**
     * Tab record; sortTabs orders these by sortOrder ascending.
     */
    public static class TabDataSet {
        public final int id;
        public final String name;
        public final int sortOrder;

        public TabDataSet(int id, String name, int sortOrder) {
            this.id = id;
            this.name = name;
            this.sortOrder = sortOrder;
        }
    }

    /**
     * The views of the About pane (layout profile_detail_about).
     */
    public static class AboutViewHolder {
        public final View readContainer;
        public final TextView readText;
        public final WebView webviewSel;
        public final View twitterLayout;
        public final TextView twitterTxt;
        public final View soundcloudLayout;
        public final TextView soundcloudTxt;
        public final View spotifyLayout;
        public final View instagramLayout;
        public final View videoLayout;
        public final View facebookLayout;
        public final TextView facebookTxt;
        public final View websiteLayout;
        public final View emptyLayout;
        public final View addressLayout;
        public final TextView addressText;

        public AboutViewHolder(View view) {
            // findViewById returns null for ids absent from the given view, so a layout without
            // one of these views leaves that field null.
            readContainer = view.findViewById(R.id.artist_detail_about_read_container);
            readText = view.findViewById(R.id.artist_detail_about_read_more);
            webviewSel = view.findViewById(R.id.artist_detail_about_webview);
            twitterLayout = view.findViewById(R.id.artist_detail_about_twitter_container);
            twitterTxt = view.findViewById(R.id.artist_detail_about_twitter_text);
            soundcloudLayout = view.findViewById(R.id.artist_detail_about_soundcloud_container);
            soundcloudTxt = view.findViewById(R.id.artist_detail_about_soundcloud_text);
            spotifyLayout = view.findViewById(R.id.artist_detail_about_spotify_container);
            instagramLayout = view.findViewById(R.id.artist_detail_about_instagram_container);
            videoLayout = view.findViewById(R.id.artist_detail_about_video_container);
            facebookLayout = view.findViewById(R.id.artist_detail_about_facebook_container);
            facebookTxt = view.findViewById(R.id.artist_detail_about_facebook_text);
            websiteLayout = view.findViewById(R.id.artist_detail_about_website_container);
            emptyLayout = view.findViewById(R.id.profile_detail_about_empty);
            addressLayout = view.findViewById(R.id.artist_detail_about_address_container);
            addressText = view.findViewById(R.id.artist_detail_about_address_text);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework does not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        mProfileSchedule = getString(R.string.profile_schedule);
        mProfileAbout = getString(R.string.profile_about);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, container, false);
        mScroll = view.findViewById(R.id.profile_scroll);
        mProfileImage = view.findViewById(R.id.profile_image);
        mTitle = view.findViewById(R.id.profile_title);
        mLocation = view.findViewById(R.id.profile_location);
        mLikes = view.findViewById(R.id.profile_likes);
        mTabs = view.findViewById(R.id.profile_tabs);
        mScheduleLayout = view.findViewById(R.id.profile_schedule);
        mAboutLayout = view.findViewById(R.id.profile_about);
        // The fragment is the listener; onClick sends location taps to onClickMap.
        mLocation.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        compositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.profile_location) {
            onClickMap();
        }
    }

    /**
     * Empty default; a subclass that can show a map overrides it.
     */
    public void onClickMap() {
    }

    /**
     * False hides the like menu item and the likes count until a subclass overrides it.
     */
    public boolean canLike() {
        return false;
    }

    public boolean canShare() {
        return false;
    }

    public void onClickLike() {
    }

    public void onClickShare() {
    }

    /**
     * The kind of model the page shows, as analytics names it.
     */
    public abstract String getAnalyticModelName();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile_menu, menu);
        // The title follows mLiked, showing profile_unlike once refreshHeader has reported the
        // page as liked.
        menu.findItem(R.id.menu_like).setVisible(canLike()).setTitle(mLiked ? R.string.profile_unlike : R.string.profile_like);
        menu.findItem(R.id.menu_share).setVisible(canShare());
        // Only a clickable location sets mHasLocation, so only then does the map item appear.
        menu.findItem(R.id.menu_map).setVisible(mHasLocation);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_like) {
            onClickLike();
        } else if (item.getItemId() == R.id.menu_share) {
            onClickShare();
        } else if (item.getItemId() == R.id.menu_map) {
            onClickMap();
        } else {
            // Other items go to the parent; the three handled ones return true to consume the
            // selection.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public int getSortOrder(AppPreferences.ProfileTab tab) {
        // The order comes from the active app's preferences.
        return PreferencesFactory.getActiveAppPreferences().getProfileTabSortOrder(tab);
    }

    public void sortTabs(ArrayList<TabDataSet> tabs) {
        // Ascending by sortOrder; Collections.sort is stable, so equal orders keep their list
        // order, and Integer.compare avoids the overflow that subtraction could give.
        Collections.sort(tabs, (tab1, tab2) -> Integer.compare(tab1.sortOrder, tab2.sortOrder));
    }

    public void setupProfileTabs(ArrayList<String> tabNames) {
        // Kept by reference; chooseTab reads it on each tap.
        mTabNames = tabNames;
        // Clearing first lets a repeat call rebuild the tabs without duplicates.
        mTabs.removeAllViews();
        for (int i = 0; i < tabNames.size(); i++) {
            TextView tab = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.profile_tab, mTabs, false);
            tab.setText(tabNames.get(i));
            // A final copy of i for the lambda, so each tab keeps its own position.
            final int position = i;
            tab.setOnClickListener(v -> chooseTab(position));
            mTabs.addView(tab);
        }
        // The first tab is selected after each rebuild; with no names chooseTab returns early.
        chooseTab(0);
    }

    /**
     * Shows the tab at the position (the first one when there is none there).
     */
    public void chooseTab(int position) {
        if (mTabNames.isEmpty()) {
            return;
        }
        // Out-of-range positions fall back to 0; e.g. position 5 with 3 tabs shows tab 0.
        int shown = position >= 0 && position < mTabNames.size() ? position : 0;
        // Any label other than the Schedule label shows the About pane.
        boolean schedule = mTabNames.get(shown).equals(mProfileSchedule);
        mScheduleLayout.setVisibility(schedule ? View.VISIBLE : View.GONE);
        mAboutLayout.setVisibility(schedule ? View.GONE : View.VISIBLE);
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            // Marks only the shown tab as selected so its look can differ.
            mTabs.getChildAt(i).setSelected(i == shown);
        }
    }

    public void setupHeaderTitle(String title) {
        mTitle.setText(title);
        // The title goes to the header text and also to setTitle.
        setTitle(title);
    }

    public ImageView getProfileImageView() {
        return mProfileImage;
    }

    public void setupHeaderLikes(int likes, boolean liked) {
        refreshHeader(likes, liked);
    }

    public void refreshHeader(int likes, boolean liked) {
        mLiked = liked;
        // Hidden when the subclass cannot like, though the text is still set.
        mLikes.setVisibility(canLike() ? View.VISIBLE : View.GONE);
        // The count fills the format string; e.g. 12 with liked true uses profile_likes_liked.
        mLikes.setText(getString(liked ? R.string.profile_likes_liked : R.string.profile_likes, likes));
        // Rebuilds the menu so the like item's title picks up the new mLiked.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * A clickable location opens the map, also from the menu.
     */
    public void setupHeaderLocation(String location, boolean clickable) {
        mLocation.setText(location);
        mLocation.setVisibility(View.VISIBLE);
        mLocation.setClickable(clickable);
        // A non-clickable location stays visible but hides the map menu item.
        mHasLocation = clickable;
        getActivity().invalidateOptionsMenu();
    }

    public ViewGroup getScheduleLayout() {
        return mScheduleLayout;
    }

    public void addScheduleItem(View item) {
        mScheduleLayout.addView(item);
    }

    public void addAboutItem(View item) {
        mAboutLayout.addView(item);
    }

    /**
     * Shows the description collapsed, to be read in full through "read more".
     */
    public void setupAboutDescription(AboutViewHolder holder) {
        mAbout = holder;
        // Set true so the toggle in onClickReadMore flips it to false and the pane starts
        // collapsed.
        mAboutExpanded = true;
        onClickReadMore(false);
    }

    /**
     * Expands or collapses the description; an empty one stays as it is.
     */
    public void onClickReadMore(boolean isEmpty) {
        // Without a holder from setupAboutDescription there is nothing to resize, so taps do
        // nothing.
        if (isEmpty || mAbout == null) {
            return;
        }
        mAboutExpanded = !mAboutExpanded;
        // The collapsed height is dp times density, e.g. 120 at density 3.0 gives 360 px;
        // expanded, the view wraps its content.
        mAbout.webviewSel.getLayoutParams().height = mAboutExpanded ? ViewGroup.LayoutParams.WRAP_CONTENT
                : (int) (COLLAPSED_ABOUT_DP * getResources().getDisplayMetrics().density);
        // Changing the LayoutParams in place does not by itself trigger a new layout, so one is
        // requested here.
        mAbout.webviewSel.requestLayout();
        mAbout.readText.setText(mAboutExpanded ? R.string.profile_read_less : R.string.profile_read_more);
    }

    /**
     * Lets the panes fill the page, so the header can scroll away even when a pane is short.
     */
    public void setMinScrollHeight() {
        // Posted so the scroll view's height is read after layout, when getHeight() no longer
        // returns 0.
        mScroll.post(() -> {
            mScheduleLayout.setMinimumHeight(mScroll.getHeight());
            mAboutLayout.setMinimumHeight(mScroll.getHeight());
        });
    }

    /**
     * Opens the place in a maps app.
     */
    public void onClickAddress(String name, double latitude, double longitude) {
        String position = latitude + "," + longitude;
        // Builds a geo URI such as geo:52.1,4.3?q=52.1,4.3(Main%20Stage), with the name
        // percent-encoded, and hands it to whichever app handles ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + position + "?q=" + position + "(" + Uri.encode(name) + ")")));
    }
}
