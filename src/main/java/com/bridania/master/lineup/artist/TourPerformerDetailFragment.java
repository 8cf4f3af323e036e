/*
 * Shows a performer's detail screen: it looks up the artist from the id in the fragment arguments,
 * closes the host activity if there is none, then fills in the header, name, bio, social links and
 * a list of upcoming events. When the artist has a big image, an AppBarLayout offset listener
 * switches the toolbar, status bar and icon tints between a transparent expanded look and a solid
 * collapsed look. It records that state in isCollapsed so onResume and onPause can re-tint the
 * icons. Upcoming events are filtered on an io thread by event type and, when schedule tracking is
 * on, by the user's selected categories, then bound on the main thread together with past-event
 * counts. The share action and the social links log analytics before they launch a share or viewer
 * activity.
 */
package com.bridania.master.lineup.artist;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.event.TourEventViewAllActivity;
import com.bridania.master.lineup.event.TourEventsRecyclerAdapter;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.share.Share;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.FestTextView;
import com.bridania.master.web.WebActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TourPerformerDetailFragment extends BaseFragment {
    /**
     * Argument key for the artist id; newInstance writes it and onViewCreated reads it.
     */
    protected static final String EXTRA_OPEN_ARTIST_REQUEST = "OPEN_ARTIST_BY_ID";

    /**
     * Artist being shown, set in onViewCreated and null before that or when the lookup fails.
     * hasBigImage checks it for null, but most other methods read it directly and rely on
     * onViewCreated having returned early without it.
     */
    Artist artist;

    /**
     * Sentinel for "no artist id"; a model lookup is attempted only when the argument differs from
     * it.
     */
    protected final long NO_ID = -1L;

    /**
     * Share item from the options menu, set in onCreateOptionsMenu. setupShareButton dereferences
     * it, so that callback must have run before any call to it.
     */
    private MenuItem shareMenuItem;
    /**
     * Drawable of the share view inflated in onViewCreated. It is tinted white while expanded and
     * in the nav-bar text color while collapsed. It is assigned only when the artist has a big
     * image, so every tint call on it sits behind hasBigImage.
     */
    private Drawable shareIconDrawable;
    /**
     * Back arrow used as the toolbar navigation icon. Like shareIconDrawable, it is assigned only
     * on the big-image path and re-tinted on each collapse, expand, resume and pause.
     */
    private Drawable backArrowDrawable;
    /**
     * True while the app bar is collapsed. The offset listener writes it, and onResume and onPause
     * read it to pick the icon tint.
     */
    private boolean isCollapsed = false;
    /**
     * Built from the filter arguments. It filters upcoming events and is handed on to the view-all
     * and event-detail screens so they keep the same filter.
     */
    private EventTypeFilteringManager eventTypeFilteringManager;

    /**
     * Holds the event-loading subscription; it is created in onViewCreated and disposed in
     * onDestroyView.
     */
    private CompositeDisposable disposables;

    /**
     * Packs the artist id, event-type filter ids and filter type into the arguments; the keys must
     * match the ones read back in onViewCreated.
     */
    public static TourPerformerDetailFragment newInstance(long openArtistId,
                                                          long[] eventTypeIds,
                                                          String eventFilterType) {
        TourPerformerDetailFragment fragment = new TourPerformerDetailFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_OPEN_ARTIST_REQUEST, openArtistId);
        args.putLongArray("event_type_filter_ids", eventTypeIds);
        args.putString("event_filter_type", eventFilterType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the view to container
        // itself.
        return inflater.inflate(R.layout.tour_performer_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh container is made for each view, because a CompositeDisposable that
        // onDestroyView has disposed immediately disposes anything added to it later.
        disposables = new CompositeDisposable();

        // The title is left blank; the name appears in nameTextView, and in the collapsing toolbar
        // once it is fully collapsed.
        setTitle("");
        // Needed so onCreateOptionsMenu is called and the share item exists.
        setHasOptionsMenu(true);

        long openArtistId;

        // Bundle.getLong returns 0 for a missing key, not NO_ID, so arguments without an id still
        // lead to a lookup for id 0.
        openArtistId = getArguments().getLong(EXTRA_OPEN_ARTIST_REQUEST);
        long[] eventTypeFilterIds = getArguments().getLongArray("event_type_filter_ids");
        String eventFilterType = getArguments().getString("event_filter_type");
        // Both values may be null when the caller passed none; the manager decides from them
        // whether filtering is on.
        eventTypeFilteringManager = new EventTypeFilteringManager(eventTypeFilterIds, eventFilterType);

        // Every later artist access assumes it was set, so without an artist (no id,
        // or a lookup that throws or finds none) the screen closes.
        if (openArtistId != NO_ID) {
            try {
                artist = (Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, openArtistId);
            } catch (Exception e) {
                e.printStackTrace();
                openArtistId = NO_ID;
            }
        }

        if (artist == null) {
            // Finishes and returns before any views are wired up, because everything below reads
            // artist without a null check.
            getActivity().finish();
            return;
        }



        // A standalone share icon inflated without a parent. setupShareButton later installs it as
        // the share item's action view in the collapse branches, and its drawable becomes
        // shareIconDrawable.
        final ImageView shareButton = (ImageView) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_share, null);

        final CollapsingToolbarLayout collapsingToolbar = view.findViewById(R.id.profile_collapsing_toolbar);
        final FrameLayout headerImageContainer = view.findViewById(R.id.header_image_container);
        final ImageView headerImage = view.findViewById(R.id.performer_header_image);
        final FestTextView nameTextView = view.findViewById(R.id.performer_name);
        final LinearLayout upComingEventsLayout  = view.findViewById(R.id.upcoming_dates_layout);
        final LinearLayout bioLayout = view.findViewById(R.id.tour_detail_description);
        final LinearLayout socialLinksLayout = view.findViewById(R.id.tour_social_layout);
        final Toolbar toolbar  = view.findViewById(R.id.profile_toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }


        // Big-image look: a transparent status bar and toolbar over the header image, white icons,
        // and a title hidden until fully collapsed.
        if(hasBigImage()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
            }

            // SRC_ATOP keeps the arrow's shape and replaces its color with white, for contrast
            // over the image.
            backArrowDrawable = getResources().getDrawable(R.drawable.ic_action_arrow_back);
            backArrowDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(backArrowDrawable);

            shareIconDrawable = shareButton.getDrawable();
            shareIconDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

            // The title stays a blank space with a transparent expanded color; the offset listener
            // sets the artist name once the bar reaches full collapse.
            collapsingToolbar.setTitle(" ");
            collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
            collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.nav_bar_text_color));
            collapsingToolbar.setExpandedTitleGravity(Gravity.TOP);
            collapsingToolbar.setScrimsShown(true, true);
            // Transparent scrims leave the color of the collapsed state to the toolbar background,
            // which the offset listener and toolbarColorAnimator set directly.
            collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
            collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);
            collapsingToolbar.setScrimAnimationDuration(250);
            collapsingToolbar.setScrimVisibleHeightTrigger(0);

            // The default header drawable shows until the image loads, or if loading fails.
            ImageLoader.loadImageWithPlaceholder(getActivity(), artist.getBigImageUrl(), headerImage, R.drawable.profile_default_header_bg);
        }
        else {

            // Without a big image the header is hidden and the toolbar and both scrims use the
            // solid nav-bar color. No offset listener is installed, so this look never changes.
            headerImageContainer.setVisibility(View.GONE);
            toolbar.setBackgroundColor(getResources().getColor(R.color.nav_bar_background_color));
            collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.nav_bar_background_color));
            collapsingToolbar.setStatusBarScrimColor(getResources().getColor(R.color.nav_bar_background_color));

        }


        if(hasBigImage()) {

            // Fades the toolbar background from solid nav-bar color to transparent over 250 ms; it
            // is started when the user scrolls back toward the expanded state.
            final ObjectAnimator toolbarColorAnimator = ObjectAnimator.ofObject(toolbar,
                    "backgroundColor",
                    new ArgbEvaluator(),
                    getResources().getColor(R.color.nav_bar_background_color),
                    Color.TRANSPARENT);
            toolbarColorAnimator.setDuration(250);

            toolbarColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        // Inverts the fraction so the status bar fades together with the toolbar:
                        // fraction 0 gives alpha 255 (solid), 0.5 gives (int)(0.5 * 255) = 127,
                        // and 1 gives 0 (transparent).
                        float alpha = 1f - animation.getAnimatedFraction(); //invert animation.getAnimatedFraction()
                        int alphaAdjustedColor = (int) (alpha * 255.0f);
                        alphaAdjustedColor = ColorUtils.setAlphaComponent(getResources().getColor(R.color.nav_bar_background_color),
                                alphaAdjustedColor);

                        getActivity().getWindow().setStatusBarColor(alphaAdjustedColor);
                    }
                }
            });

            AppBarLayout appBarLayout = view.findViewById(R.id.app_bar_layout);
            // Distance from full collapse is scrollRange + verticalOffset, because verticalOffset
            // runs from 0 when expanded down to minus the total scroll range when collapsed.
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                // Whether the collapsed title is showing. The branches below check it so the
                // collapse and expand transitions fire once, not on every offset callback.
                private boolean isTitleVisible = false;
                // -1 means not yet measured. The range is read on the first callback, once the
                // layout has been measured, and that callback also re-applies the white arrow
                // tint.
                private int scrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    final int toolbarHeight = toolbar.getHeight();
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                        backArrowDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    }

                    // Within 10 px of full collapse, the status bar and icons switch to nav-bar
                    // colors ahead of the title. For example, range 600 and offset -595 leave 5,
                    // so this runs. It can repeat on each callback in that band until the title
                    // shows.
                    if (!isTitleVisible && (scrollRange + verticalOffset) < 10) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.nav_bar_background_color));
                        }
                        collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
                        shareIconDrawable.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
                        backArrowDrawable.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
                        toolbar.setNavigationIcon(backArrowDrawable);
                        // Reinstalls the share action view and its click listener after the tint
                        // change.
                        setupShareButton(shareButton);
                        isCollapsed = true;
                    }

                    // Fully collapsed (range + offset exactly 0): the artist name and the solid
                    // toolbar appear, and isTitleVisible blocks a repeat.
                    if (!isTitleVisible && (scrollRange + verticalOffset) == 0) {

                        collapsingToolbar.setTitle(artist.getName());
                        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.nav_bar_text_color));
                        toolbar.setBackgroundColor(getResources().getColor(R.color.nav_bar_background_color));
                        isTitleVisible = true;
                        isCollapsed = true;
                    } else if (isTitleVisible && (scrollRange + verticalOffset) > toolbarHeight) {
                        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
                        collapsingToolbar.setCollapsedTitleTextColor(Color.TRANSPARENT);

                        toolbarColorAnimator.start();

                        toolbar.setNavigationIcon(backArrowDrawable);
                        // Drives the icon tint alpha from 0 to 1 over 250 ms, fading both icons
                        // back to white.
                        ValueAnimator iconColorAnimator = ObjectAnimator.ofFloat(0f, 1f);

                        iconColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float value = (float) animation.getAnimatedValue();

                                // Example: value 0.5 gives alpha Math.round(255 * 0.5) = 128 on
                                // white. At value 0 the filters are cleared instead, so the icons
                                // show their own colors on that first frame.
                                int fadeAdjustedColor = adjustAlpha(Color.WHITE, value);

                                shareIconDrawable.setColorFilter(fadeAdjustedColor, PorterDuff.Mode.SRC_ATOP);
                                backArrowDrawable.setColorFilter(fadeAdjustedColor, PorterDuff.Mode.SRC_ATOP);
                                if (value == 0) {
                                    shareIconDrawable.setColorFilter(null);
                                    backArrowDrawable.setColorFilter(null);
                                }
                            }
                        });
                        iconColorAnimator.setDuration(250);
                        iconColorAnimator.start();

                        setupShareButton(shareButton);
                        isTitleVisible = false;
                        isCollapsed = false;
                    }
                }
            });

        }

        // The name is always shown in the body text, whatever the header style.
        nameTextView.setText(artist.getName());



        final TextView noUpcomingEvents = upComingEventsLayout.findViewById(R.id.no_upcoming_events);
        final FestButton viewAllButton = upComingEventsLayout.findViewById(R.id.performer_detail_view_all);
        final RecyclerView eventRecyclerView = upComingEventsLayout.findViewById(R.id.upcoming_events_recycler_view);

        // Both the background load and the main-thread binding read this database.
        final Database db = DatabaseFactory.getAppDatabase();
        // Copies the id into an effectively final local for the lambdas; openArtistId is assigned
        // more than once, so Java will not let a lambda capture it.
        final long artistId = openArtistId;

        // Events are loaded on the io scheduler and bound on the main thread. The subscription is
        // added to disposables so onDestroyView cancels delivery to a dead view.
        Disposable disposable = Observable.fromCallable(() -> {
            return loadEvents(db, artistId);
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(eventsDataSet -> {
              // Runs on the main thread with the filtered upcoming events; populateEvents itself
              // queries past events and builds the list.
              populateEvents(db, artistId, noUpcomingEvents, viewAllButton, eventRecyclerView, eventsDataSet);
          });

        disposables.add(disposable);

        final String description = artist.getBio();

        final TextView bio = bioLayout.findViewById(R.id.tour_detail_description_body);
        final FestButton viewMoreButton = bioLayout.findViewById(R.id.performer_detail_read_more);

        //Check if description data exists
        if(description == null || description.isEmpty()) {
            bioLayout.setVisibility(View.GONE);
        } else {
            // The regex removes every HTML tag except opening and closing a tags, so Html.fromHtml
            // keeps only links, which LinkMovementMethod makes clickable. Example: "<p>Hi <a
            // href=x>site</a></p>" becomes "Hi <a href=x>site</a>", while a tag such as <abbr> is
            // removed because "a" is not followed by ">" or whitespace.
            String text = description.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)", "");

            bio.setText(Html.fromHtml(text));
            bio.setMovementMethod(LinkMovementMethod.getInstance());

            // Add listener to check if text needs ellipsis
            bio.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Hide the read more button when the whole bio already fits
                    if (bio.getLineCount() <= bio.getMaxLines()) {
                        viewMoreButton.setVisibility(View.GONE);
                    }

                    // The listener removes itself after the first layout, so the fit check runs
                    // only once. Before API 16 the method has the older name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        bio.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        bio.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                }
            });
        }

        // Any maxLines below 20 counts as collapsed, so a tap expands the bio to 20 lines and the
        // next tap returns it to 3 lines, updating the label each time.
        viewMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bio.getMaxLines() < 20) {
                    bio.setMaxLines(20);
                    viewMoreButton.setText("read less");
                } else {
                    bio.setMaxLines(3);
                    viewMoreButton.setText("read more");
                }
            }
        });

        // Adds the social rows, or hides the whole section when the artist has no links.
        addSocialLinks(socialLinksLayout, artist);
    }

    /**
     * Scales only the alpha channel and keeps the RGB values. Example: white with factor 0.25
     * gives round(255 * 0.25) = 64, so argb(64, 255, 255, 255).
     */
    public int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Query the database for events the artist will be participating in and filter if event filters are set.
     */
    private EventsDataSet loadEvents(Database db, long artistId) throws Exception {
        // Exceptions are logged and swallowed, so the subscriber always receives a data set; if a
        // step throws, no cell data is assigned here.
        EventsDataSet dataSet = new EventsDataSet();
        try {
            List<Long> eventIds = ModelQueries.getArtistFutureEvents(db, artistId);

            // Start with filtered event types to drop any events filtered out,
            // and then check against what's in schedule if track my schedule is on.
            List<Long> idsFilteredByEventType = new ArrayList<>();

            for (long eventId : eventIds) {
                // One model lookup per future event. An event is kept when filtering is off or
                // when its type is included.
                Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
                if (!eventTypeFilteringManager.isFiltering()
                        || eventTypeFilteringManager.isEventTypeIncluded(event.getEventTypeId())) {
                    idsFilteredByEventType.add(eventId);
                }
            }

            List<Long> finalFilteredIds;
            // With schedule tracking on, the list is narrowed to events in the user's selected
            // categories, in type-filtered order. Example: filtered [4, 7, 9] and schedule [7, 9,
            // 12] give [7, 9]. remove is called with a Long, so it removes by value, not by index.
            if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
                List<Long> idsWithMySchedule = new ArrayList<>(idsFilteredByEventType);
                // The selected categories come from the user database, and the events in them come
                // from the app database.
                String categoryIds = Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()));
                List<Long> myScheduleIds = ModelQueries.getAllCategorizedEvents(db, categoryIds);
                for (int i = 0; i < idsFilteredByEventType.size(); i++) {
                    if (! myScheduleIds.contains(idsFilteredByEventType.get(i))) {
                        idsWithMySchedule.remove(idsFilteredByEventType.get(i));
                    }
                }

                finalFilteredIds = idsWithMySchedule;
            } else {
                finalFilteredIds = idsFilteredByEventType;
            }

            // The surviving ids are joined into one string for a single cell-data query.
            String eventIdString = Utils.convertLongArrayListToString(finalFilteredIds);
            dataSet.eventCellData = ModelQueries.createEventCellDataFromEventIds(db, eventIdString);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }

        return dataSet;
    }

    /**
     * Runs on the main thread. It counts past events to decide the view-all button, trims the
     * upcoming list, and sets up the adapter.
     */
    private void populateEvents(Database db, final long artistId,
                                TextView noUpcomingEvents,
                                FestButton viewAllButton,
                                RecyclerView eventsList,
                                EventsDataSet dataSet) throws Exception {
        // Returns when the fragment is no longer attached by the time the results arrive.
        if (getActivity() == null) {
            return;
        }

        // Past events decide only the view-all button here, so only their count after the schedule
        // filter matters.
        List<Long> eventIds = ModelQueries.getArtistPastEvents(db, artistId);

        // Keep only past events in my schedule if track my schedule is on.

        List<Long> finalFilteredIds;
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            List<Long> idsWithMySchedule = new ArrayList<>(eventIds);
            String categoryIds = Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()));
            List<Long> myScheduleIds = ModelQueries.getAllCategorizedEvents(db, categoryIds);
            for (int i = 0; i < eventIds.size(); i++) {
                if (! myScheduleIds.contains(eventIds.get(i))) {
                    idsWithMySchedule.remove(eventIds.get(i));
                }
            }

            finalFilteredIds = idsWithMySchedule;
        } else {
            finalFilteredIds = eventIds;
        }

        // Button rules: no upcoming and some past shows "view past"; 1 to 5 upcoming with past
        // shows "view all"; no past with at most 5 upcoming hides it; more than 5 upcoming always
        // shows "view all". Example: 8 upcoming and 0 past skips the hide step, shows "view all",
        // and lists 5 events.
        boolean hasPastEvents = finalFilteredIds.size() > 0;
        boolean hasUpcomingEvents = dataSet.eventCellData.size() > 0;
        int upcomingEventCount = dataSet.eventCellData.size();

        if (hasUpcomingEvents) {
            noUpcomingEvents.setVisibility(View.GONE);
        } else {
            noUpcomingEvents.setVisibility(View.VISIBLE);
            if (hasPastEvents) {
                viewAllButton.setVisibility(View.VISIBLE);
                viewAllButton.setText(getString(R.string.view_past));
            }
        }

        if (hasUpcomingEvents && hasPastEvents) {
            viewAllButton.setVisibility(View.VISIBLE);
            viewAllButton.setText(getString(R.string.view_all));
        }

        if (!hasPastEvents && upcomingEventCount <= 5) {
            viewAllButton.setVisibility(View.GONE);
        }


        if (upcomingEventCount > 5) {
            viewAllButton.setVisibility(View.VISIBLE);
            viewAllButton.setText(getString(R.string.view_all));
            // Only the first five events reach the adapter; the view-all screen shows the rest.
            dataSet.eventCellData = dataSet.eventCellData.subList(0, 5);
        }

        // The view-all screen gets the artist id and the same filter, so it can list this artist's
        // events with the same filtering.
        viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TourEventViewAllActivity.class);
                Bundle extras = new Bundle();
                extras.putLong("ARTIST_ID", artistId);
                extras.putLongArray("event_type_filter_ids", eventTypeFilteringManager.getEventTypeIds());
                extras.putString("event_filter_type", eventTypeFilteringManager.getEventFilterType());
                intent.putExtras(extras);
                getActivity().startActivity(intent);
            }
        });

        eventsList.setHasFixedSize(false);
        eventsList.setLayoutManager(new LinearLayoutManager(getContext()));
        eventsList.setNestedScrollingEnabled(false);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(eventsList.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.tour_divider));

        // Gives every row divider spacing except the last one, so no divider appears below the
        // final event.
        eventsList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Hide the last item's divider
                if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.setEmpty();
                }
                else
                    super.getItemOffsets(outRect, view, parent, state);
            }
        });

        // Participants are looked up once per displayed event (at most five after trimming) and
        // keyed by event id, only when the preference is on.
        if (PreferencesFactory.getActiveAppPreferences().getShowAssociatedPerformers()) {
            HashMap<Long, List<Artist>> participants = new HashMap<>();
            for (EventCellData cellData : dataSet.eventCellData) {
                List<Artist> participantData = Event.LOADER.getParticipants(db, cellData.getEventId());
                participants.put(cellData.getEventId(), participantData);
            }
            dataSet.participantsMap = participants;
        }

        // Tapping an event opens its detail screen with the event and artist ids and the same
        // filter.
        TourEventsRecyclerAdapter recyclerAdapter = new TourEventsRecyclerAdapter(getContext(), dataSet, new TourEventsRecyclerAdapter.OnEventClickListener() {
            @Override
            public void onEventItemClicked(long eventId, long artistId) {
                Intent intent = TourEventDetailActivity.createEventIntent(getActivity(),
                        artistId,
                        eventId,
                        eventTypeFilteringManager.getEventTypeIds(),
                        eventTypeFilteringManager.getEventFilterType());
                startActivity(intent);
            }
        });
        eventsList.setAdapter(recyclerAdapter);

    }

    /**
     * Hides the section when no link exists. Otherwise it builds rows in a fixed order (website,
     * SoundCloud, Spotify, Facebook, Instagram, Twitter, YouTube), each with a linkType code that
     * sets how a tap opens it.
     */
    private void addSocialLinks(LinearLayout socialLayout, Artist artist) {
        // add the social links for the artist passed in (if applicable)
        boolean hasFacebook = artist.hasFacebook();
        boolean hasInstagram = artist.hasInstagram();
        boolean hasSoundCloud = artist.hasSoundcloud();
        boolean hasTwitter = artist.hasTwitter();
        boolean hasSpotify = artist.hasSpotify();
        boolean hasWebsite = artist.hasWebsite();
        boolean hasYoutube = artist.hasVideo();

        if (!hasFacebook && !hasInstagram && !hasSoundCloud && !hasTwitter && !hasSpotify && !hasWebsite && !hasYoutube) {
            socialLayout.setVisibility(View.GONE);
            return;
        }

        LinearLayout socialLinksLayout = socialLayout.findViewById(R.id.social_links_layout);

        List<LinearLayout> socialLinks = new ArrayList<>();
        if(hasWebsite) {
            socialLinks.add(createSocialLinkView(R.drawable.website_ic, getString(R.string.artist_detail_about_website), artist.getWebsite(), 0));
        }
        if(hasSoundCloud) {
            socialLinks.add(createSocialLinkView(R.drawable.soundcloud_ic, getString(R.string.soundcloud), artist.getSoundcloud(), 2));
        }
        if (hasSpotify) {
            socialLinks.add(createSocialLinkView(R.drawable.spotify_ic, getString(R.string.spotify), artist.getSpotify(), 1));
        }
        if(hasFacebook) {
            socialLinks.add(createSocialLinkView(R.drawable.facebook_ic, getString(R.string.facebook), artist.getFacebook(), 0));
        }
        if (hasInstagram) {
            socialLinks.add(createSocialLinkView(R.drawable.instagram_ic, getString(R.string.instagram), artist.getInstagram(), 0));
        }
        if(hasTwitter) {
            // The Twitter value is appended to a profile URL, whereas the website, Facebook and
            // Instagram values are passed on as they are.
            socialLinks.add(createSocialLinkView(R.drawable.twitter_ic, getString(R.string.twitter), "https://www.twitter.com/"+artist.getTwitter(), 0));
        }
        if (hasYoutube) {
            // The video value is appended to a watch URL, and linkType 3 opens it with ACTION_VIEW
            // outside the app.
            socialLinks.add(createSocialLinkView(R.drawable.youtube_ic, getString(R.string.watch_youtube), "http://www.youtube.com/watch?v=" + artist.getVideo(), 3));
        }

        // Rows alternate with 1 dp dividers, so n rows get n - 1 dividers. The divider height is
        // (int) density; for example, density 2.75 gives 2 px.
        for (int i = 0; i < socialLinks.size(); i++) {
            socialLinksLayout.addView(socialLinks.get(i));
            float scale = getResources().getDisplayMetrics().density;
            int size = (int) (1 * scale) ;
            if(i < socialLinks.size() - 1) {
                //create a divider
                View v = new View(getContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
                v.setLayoutParams(params);
                v.setBackgroundColor(Color.parseColor("#eeeeee"));
                socialLinksLayout.addView(v);
            }
        }

    }

    /**
     * linkType picks the target of a tap: 0 opens the in-app WebActivity, 3 opens ACTION_VIEW, and
     * any other value opens the audio player, with type 0 for 1 and type 1 otherwise.
     */
    private LinearLayout createSocialLinkView(int imageId, String title, final String url, int linkType) {
        LinearLayout linkView = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.social_link_item, null, false);

        FestImageView icon = linkView.findViewById(R.id.social_icon);
        TextView linkText = linkView.findViewById(R.id.social_text);

        icon.setImageResource(imageId);
        linkText.setText(title);

        // The analytics event is logged with the artist name and the row's title as platform
        // before the target activity starts.
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_artist));
                b.putString(getString(R.string.analytics_param_key_name), artist.getName());
                b.putString(getString(R.string.analytics_param_key_platform), title);
                String action = getString(R.string.analytics_event_socials);

                AnalyticsManagerVersion4.trackEvent(v.getContext(), action, b);
                if (linkType == 0) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("webview_url", url);
                    startActivity(intent);
                } else if (linkType == 3) {
                    Intent launchBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(launchBrowserIntent);
                } else {
                    // Spotify links use player type 0, all other audio links type 1
                    int type;
                    if (linkType == 1) {
                        type = 0;
                    } else {
                        type = 1;
                    }
                    Intent intent = new Intent(getActivity(), AudioPlayerActivity.class);
                    Bundle extras = new Bundle();
                    extras.putInt("type", type);
                    extras.putString("data", url);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            }
        });

        return linkView;
    }


    /**
     * False when the artist is null or its big image URL is null or empty. The header branches,
     * the menu tint and the resume and pause tinting all depend on it, and the icon drawable
     * fields are set only when it is true.
     */
    private boolean hasBigImage() {
        return artist != null && artist.getBigImageUrl() != null && !artist.getBigImageUrl().isEmpty();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.share_menu, menu);

        shareMenuItem = menu.findItem(R.id.menu_share);

        // A separate share view is inflated for the menu. Only with a big image is it tinted white
        // and installed as the action view; otherwise the item keeps its normal icon, and
        // onOptionsItemSelected handles taps.
        final ImageView shareButton = (ImageView) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_share, null);
        if(hasBigImage()) {
            shareButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            setupShareButton(shareButton);
        }

    }



    /**
     * Once an action view replaces the item's icon, taps go to that view instead of
     * onOptionsItemSelected, so the view needs its own click listener.
     */
    private void setupShareButton(ImageView shareButton) {
        shareMenuItem.setActionView(shareButton);
        shareMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareArtist();
            }
        });
    }

    /**
     * Reached when the share item shows its normal icon without an action view.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.menu_share:
                shareArtist();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Logs a share event with the artist name, then hands the artist to Share.
     */
    private void shareArtist() {
        Bundle b = new Bundle();
        b.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_artist));
        b.putString(getString(R.string.analytics_param_key_name), artist.getName());
        String action = getString(R.string.analytics_event_share);

        AnalyticsManagerVersion4.trackEvent(getContext(), action, b);
        Share share = new Share();
        share.shareModel(getContext(), artist);
    }

    @Override
    public void onResume() {
        super.onResume();

        // artist can still be null here after onViewCreated has finished the activity without one.
        if (artist != null) {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_artist_detail), artist.getName());
        }

        // Restores the tint for the current app bar state, which undoes the text-color tint that
        // onPause applies while expanded.
        if(hasBigImage()) {
            if(isCollapsed) {
                shareIconDrawable.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
                backArrowDrawable.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
            } else {
                shareIconDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                backArrowDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // While expanded, both icons switch to the nav-bar text color on pause, and onResume sets
        // them back to white.
        if(hasBigImage() && !isCollapsed) {
            shareIconDrawable.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
            backArrowDrawable.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onDestroyView() {
        // Disposes before the view is torn down, so a pending event load never binds to views that
        // are gone.
        disposables.dispose();
        super.onDestroyView();
    }

    /**
     * Automatic screen tracking is off; onResume logs the screen view itself, with the artist
     * name.
     */
    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }
}
