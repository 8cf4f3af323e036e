/*
 * Shows the detail screen for one artist, or for one of that artist's events: a header with title,
 * image and likes, an About tab built from the bio or the event's show info and social links, and
 * a Schedule tab with one row per event. onViewCreated reads the arguments, builds the event-type
 * filter and asks ModelCore for a data set keyed by the artist id. That request leads to load(),
 * which gathers the artist, the stage map and the filtered, start-sorted events, and then to
 * onReady(), which binds header, About and Schedule in that order. Taps on rows and links go
 * through onClick to the host activity's Callback. Bound rows and click handlers share mArtist,
 * mEvent, the isEventRequest flag and eventTypeColor.
 */
package com.bridania.master.lineup.artist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.eventalert.Alert;
import com.bridania.master.lineup.ScheduleUtils;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.map.MapActivity;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.share.Share;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * Acts as its own DataSet loader: load() builds the ArtistDetailDataSet and onReady() receives it,
 * while process() and reload() do no work.
 */
public class ArtistDetailFragment extends ProfileFragment implements DataSet.DataSetLoader {
    private static final String TAG = "ArtistDetailFragment";

    /**
     * Bundle keys written by newInstance and read back in onViewCreated; the artist id is read
     * with getExtraOrThrow, and the event id falls back to NO_ID when absent.
     */
    public static final String ARG_OPEN_ARTIST_REQUEST = "OPEN_ARTIST_BY_ID";
    public static final String ARG_SPECIFIC_EVENT_REQUEST = "SHOW_SPECIFIC_EVENT";
    public static final String EXTRA_ALERT_EVENT_ID = "alert_event_id";

    /**
     * Colour of the event type of the most recently bound schedule row. It is overwritten by every
     * bindScheduleItemData call and later read by setScheduleBtnBackground when a schedule button
     * is redrawn.
     */
    protected String eventTypeColor;
    /**
     * Null until onReady stores the loaded data set; onClickLike checks it before touching the
     * artist.
     */
    protected ArtistDetailDataSet mData;
    /**
     * Copied from mData.artist in bindHeaderData, so analytics and share handlers that read the
     * name need binding to have run first.
     */
    protected Artist mArtist;
    /**
     * The single requested event, loaded in onViewCreated and again in load(); stays null when
     * only the artist is shown.
     */
    protected Event mEvent;
    /**
     * Sentinel for "no id", -1, used for both the artist request and the specific-event request.
     */
    protected final long NO_ID = -1L;
    protected long mArtistRequestId = NO_ID;
    protected long mSpecificEventRequestId = NO_ID;
    /**
     * Built from the filter arguments in onViewCreated and consulted in load() to drop events
     * whose type is excluded.
     */
    private EventTypeFilteringManager eventTypeFilter;
    protected Callback mCallback;
    /**
     * Starts true and is cleared by bindAboutData as soon as any description or link is bound;
     * onClick passes it to onClickReadMore.
     */
    private boolean aboutEmpty = true;
    /**
     * Holds the click subscriptions of the schedule buttons; created in onViewCreated before any
     * row is bound and disposed in onDestroy.
     */
    private CompositeDisposable disposables;

    /**
     * Implemented by the host activity and fetched in onAttach; each method receives the id or URL
     * that binding stored in the tapped view's tag.
     */
    public interface Callback {
        void onClickEvent(long eventId, long artistId);

        void onClickEventType(long eventTypeId);

        void onClickStage(long stageId);

        void onClickParticipants(long eventId);

        void onClickReviews(long eventId);

        void onClickTickets(String url);

        void onClickSoundCloud(String url);

        void onClickSpotify(String url);

        void onClickInstagram(String url);

        void onClickFacebook(String url);

        void onClickTwitter(String url);

        void onClickWebsite(String url);

        void onClickVideo(String url);

        void onClickRegister(String url);

        void onClickCommonButton(String url, String buttonName, String eventName);

        void onClickWriteReview(long eventId);
    }

    public ArtistDetailFragment() {
        super();
    }

    /**
     * Screen views are reported by bindHeaderData instead, naming either the event title or the
     * artist name.
     */
    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    @Override
    public String getAnalyticModelName() {
        return "Artist";
    }

    /**
     * Pass NO_ID (-1) as eventId to list all of the artist's events; any other id opens
     * single-event mode. The id array and filter type go to EventTypeFilteringManager in
     * onViewCreated.
     */
    public static ArtistDetailFragment newInstance(long artistId, long eventId, long[] eventTypeIds, String filterType) {
        final ArtistDetailFragment frag = new ArtistDetailFragment();

        //Pass data to fragment by Bundle
        Bundle data = new Bundle();
        data.putLong(ARG_OPEN_ARTIST_REQUEST, artistId);
        data.putLong(ARG_SPECIFIC_EVENT_REQUEST, eventId);
        data.putLongArray("event_type_filter_ids", eventTypeIds);
        data.putString("event_filter_type", filterType);
        frag.setArguments(data);

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The callback must be in place before any row or link can be tapped, since every handler
        // in onClick calls it.
        mCallback = castActivity(Callback.class);
    }

    @Override
    public void onClickMap() {
        Stage stage = mData.stageMap.get(mEvent.getStageId());
        if (stage != null) {
            Intent mapIntent = new Intent(getContext(), MapActivity.class);
            Bundle mapData = new Bundle();
            mapData.putLong("map_id", stage.getPreferredMapId());
            mapData.putString("pin_type", "STAGE");
            mapData.putLong("pin_id", stage.getId());
            mapIntent.putExtras(mapData);
            getContext().startActivity(mapIntent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must exist before bindScheduleItemData runs, because each synced schedule button adds
        // its subscription here.
        disposables = new CompositeDisposable();

        long[] eventTypeIds = getArguments().getLongArray("event_type_filter_ids");
        String filterType = getArguments().getString("event_filter_type");

        eventTypeFilter = new EventTypeFilteringManager(eventTypeIds, filterType);

        // The artist id decides everything else: without one the activity is closed, otherwise a
        // data set with a key distinct per artist is requested and its result arrives in onReady.
        mArtistRequestId = BundleChecker.getExtraOrThrow(ARG_OPEN_ARTIST_REQUEST, Long.class, getArguments());

        if (mArtistRequestId == NO_ID) {
            //No artist was requested, nothing to show.
            getActivity().finish();
        } else {
            ModelCore.getCore().requestDataSet("ArtistDetail" + mArtistRequestId, this);
        }

        // The specific event is optional; a missing key yields NO_ID and the artist's full event
        // list is shown.
        mSpecificEventRequestId = BundleChecker.getExtra(ARG_SPECIFIC_EVENT_REQUEST, NO_ID, getArguments());

        // An event that fails to load (a throw, or no such event) resets the request id and
        // leaves single-event mode off, so the artist is shown with all its events.
        if (mSpecificEventRequestId != NO_ID) {
            try {
                mEvent = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, mSpecificEventRequestId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            isEventRequest = mEvent != null;
            mSpecificEventRequestId = isEventRequest ? mSpecificEventRequestId : NO_ID;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The sponsor item is inflated before the parent adds its own menu items.
        if (PreferencesFactory.getActiveAppPreferences().getShouldShowSponsorMenuItem()) {
            inflater.inflate(R.menu.sponsor_menu, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Logs a social-link tap with the artist category, the artist name and the given platform
     * label; reads mArtist, so it relies on bindHeaderData having run.
     */
    private void trackSocialClick(String platform) {
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_artist));
        analyticsBundle.putString(getString(R.string.analytics_param_key_name), this.mArtist.getName());

        // Add the platform value
        analyticsBundle.putString(getString(R.string.analytics_param_key_platform), platform);

        String eventName = getString(R.string.analytics_event_socials);
        AnalyticsManagerVersion4.trackEvent(getContext(), eventName, analyticsBundle);
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();

        if (viewID == R.id.artist_detail_about_read_container) {
            onClickReadMore(aboutEmpty);
        } else if (viewID == R.id.artist_detail_about_soundcloud_container) {
            trackSocialClick("Soundcloud");
            mCallback.onClickSoundCloud((String) view.getTag());
        } else if (viewID == R.id.artist_detail_about_spotify_container) {
            trackSocialClick("Spotify");
            mCallback.onClickSpotify((String) view.getTag());
        } else if (viewID == R.id.artist_detail_about_instagram_container) {
            trackSocialClick("Instagram");
            mCallback.onClickInstagram((String) view.getTag());
        } else if (viewID == R.id.artist_detail_about_video_container) {
            trackSocialClick("YouTube");
            mCallback.onClickVideo((String) view.getTag());
        } else if (viewID == R.id.artist_detail_about_twitter_container) {
            trackSocialClick("Twitter");
            mCallback.onClickTwitter((String) view.getTag());
        } else if (viewID == R.id.artist_detail_about_website_container) {
            trackSocialClick("Website");
            mCallback.onClickWebsite((String) view.getTag());
        } else if (viewID == R.id.artist_detail_about_facebook_container) {
            trackSocialClick("Facebook");
            mCallback.onClickFacebook((String) view.getTag());
        } else if (viewID == R.id.artist_detail_schedule_stage_container) {
            mCallback.onClickStage((Long) view.getTag());
        } else if (viewID == R.id.artist_detail_schedule_event_type_container) {
            mCallback.onClickEventType((Long) view.getTag());
        } else if (viewID == R.id.artist_detail_event_details_container) {
            mCallback.onClickEvent((Long) view.getTag(), mArtist.getId());
        } else if (viewID == R.id.artist_detail_schedule_multi_container) {
            // The participants row only gets an event id tag when participants exist. With no tag
            // the unboxing cast throws, the catch keeps eventID at NO_ID and the toast is shown
            // instead.
            long eventID = NO_ID;
            try {
                eventID = (long) view.getTag();
            } catch (Exception e) {
            }

            if (eventID != NO_ID) {
                mCallback.onClickParticipants(eventID);
            } else {
                Toast.makeText(getActivity(), "There are no artists associated with this event", Toast.LENGTH_SHORT).show();
            }
        } else if (viewID == R.id.artist_detail_schedule_reviews_container) {
            // The reviews row gets its event id tag only when reviews are enabled, in
            // bindScheduleItemData.
            mCallback.onClickReviews((long) view.getTag());
        } else if (viewID == R.id.artist_detail_schedule_tickets_container) {
            // Without a configured deep link the ticket URL goes to the callback. With one, the
            // stored value is treated as a package name: if that package is installed the URL is
            // opened with ACTION_VIEW, otherwise its Play Store page is opened.
            if (!PreferencesFactory.getActiveAppPreferences().hasBuyTicketsDeepLink()) {
                mCallback.onClickTickets((String) view.getTag());
            } else {
                String packageName = PreferencesFactory.getActiveAppPreferences().getBuyTicketsDeepLink();
                String redirectURL = (String) view.getTag();

                if (isPackageInstalled(packageName, ContextHelper.getApplicationContext())) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectURL)));
                } else {
                    //Tries to open the Google Play Store. 
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        } else if (viewID == R.id.artist_detail_schedule_write_review_container) {
            mCallback.onClickWriteReview((long) view.getTag());
        } else {
            super.onClick(view);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * mapped to false.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean canLike() {
        return PreferencesFactory.getActiveAppPreferences().hasLikesEnabled();
    }

    @Override
    public boolean canShare() {
        return PreferencesFactory.getActiveAppPreferences().isArtistSharingEnabled();
    }

    /**
     * Schedule (id 1) is always added; About (id 0) only when the event has show info or the
     * artist has some about content. Both are ordered by their configured sort order, and their
     * names are handed to setupProfileTabs.
     */
    public void setTabs(Artist artist) {
        ArrayList<TabDataSet> tabs = new ArrayList<>();

        // Add Schedule
        tabs.add(new TabDataSet(1, mProfileSchedule, getSortOrder(AppPreferences.ProfileTab.ARTIST_SCHEDULE)));

        // Add About
        if (eventHasAboutSection(mEvent) || artistHasAboutSection(artist)) {
            tabs.add(new TabDataSet(0, mProfileAbout, getSortOrder(AppPreferences.ProfileTab.ARTIST_ABOUT)));
        }

        sortTabs(tabs);

        ArrayList<String> finalTabs = new ArrayList<>();
        for (TabDataSet tab : tabs) {
            finalTabs.add(tab.name);
        }

        setupProfileTabs(finalTabs);
    }

    /**
     * False for a null event and for show info that is null or empty.
     */
    protected boolean eventHasAboutSection(Event event) {
        return event != null && event.getShowInfo() != null && !(event.getShowInfo().equals(""));
    }

    /**
     * True when the bio has text or any of the listed link kinds is present.
     */
    protected boolean artistHasAboutSection(Artist artist) {
        return (artist.getBio() != null && !(artist.getBio().equals(""))) ||
                artist.hasWebsite() ||
                artist.hasTwitter() ||
                artist.hasFacebook() ||
                artist.hasSoundcloud() ||
                artist.hasSpotify() ||
                artist.hasVideo();
    }

    @Override
    public void onClickLike() {
        if (mData != null && mArtist != null) {
            ArtistLike like = new ArtistLike(mData.artist.getId());
            like.toggleLike();
            refreshHeader(mArtist.getLikes(), like.isLiked());

            trackArtistLike(mData.artist.getName(), like.isLiked());
        }
    }

    /**
     * The button's tag holds the event id set in bindScheduleItemData. With the global
     * add-to-schedule handling on, a tap toggles in both directions and logs schedule or
     * unschedule; with it off, a tap can only remove an already scheduled event and logs nothing.
     * This also runs from onScheduleClicked in the synced path.
     */
    protected void onClickAdd(View v) {
        long eventId = (long) v.getTag();
        ScheduledEvent scheduledEvent = new ScheduledEvent(eventId);

        if (PreferencesFactory.getGlobalPreferences().handleAddToScheduleInArtist()) {
            scheduledEvent.toggleScheduledEvent();

            setScheduleBtnBackground(v, scheduledEvent);

            if (scheduledEvent.isScheduled()) {
                // Track event added to schedule
                Bundle analyticsBundle = new Bundle();
                analyticsBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_event));
                analyticsBundle.putString(getString(R.string.analytics_param_key_name), this.mArtist.getName());
                String eventName = getString(R.string.analytics_event_schedule);
                AnalyticsManagerVersion4.trackEvent(getContext(), eventName, analyticsBundle);
            } else {
                // Track event removed from schedule
                Bundle analyticsBundle = new Bundle();
                analyticsBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_event));
                analyticsBundle.putString(getString(R.string.analytics_param_key_name), this.mArtist.getName());
                String eventName = getString(R.string.analytics_event_unschedule);
                AnalyticsManagerVersion4.trackEvent(getContext(), eventName, analyticsBundle);
            }

            // Icon and label are refreshed from the new scheduled state, e.g. a check icon with
            // the "added" text right after adding.
            FestImageView icon = v.findViewById(R.id.artist_detail_schedule_add_img);
            icon.setImageResource(scheduledEvent.isScheduled() ? R.drawable.event_detail_check_ic : R.drawable.event_detail_plus_ic);

            TextView text = v.findViewById(R.id.artist_detail_schedule_add_txt);
            text.setText(scheduledEvent.isScheduled() ? R.string.my_schedule_added : R.string.my_schedule_add);
        } else { // "MY SCHEDULE" button only works to remove items when handle add to schedule is disabled
            if (scheduledEvent.isScheduled()) {
                scheduledEvent.toggleScheduledEvent();

                setScheduleBtnBackground(v, scheduledEvent);

                ImageView icon = v.findViewById(R.id.artist_detail_schedule_add_img);
                icon.setImageResource(scheduledEvent.isScheduled() ? R.drawable.event_detail_check_ic : R.drawable.event_detail_plus_ic);

                TextView text = v.findViewById(R.id.artist_detail_schedule_add_txt);
                text.setText(scheduledEvent.isScheduled() ? R.string.my_schedule_added : R.string.my_schedule_add);
            }
        }
    }

    /**
     * Sends like or unlike, depending on the new state, with the artist category and name.
     */
    protected void trackArtistLike(String artistName, boolean isLiked) {
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_artist));
        analyticsBundle.putString(getString(R.string.analytics_param_key_name), artistName);

        String eventName = isLiked ? getString(R.string.analytics_event_like) : getString(R.string.analytics_event_unlike);
        AnalyticsManagerVersion4.trackEvent(getContext(), eventName, analyticsBundle);
    }

    /**
     * Header must bind first: it sets mArtist, which the About and Schedule binders read.
     */
    protected void bindData() {
        bindHeaderData();
        bindAboutData();
        bindScheduleListData(isEventRequest, false);
    }

    /**
     * The title is the event title in single-event mode and the artist name otherwise. Tabs are
     * set up before the opening tab from resources is chosen, and the header likes are both set up
     * and refreshed from the stored ArtistLike state.
     */
    protected void bindHeaderData() {
        mArtist = mData.artist;

        if (mEvent != null) {
            setupHeaderTitle(mEvent.getTitle());
        } else {
            setupHeaderTitle(mArtist.getName());
        }

        ImageLoader.loadImageWithPlaceholder(getActivity(), mArtist.getBigImageUrl(), getProfileImageView(), R.drawable.profile_default_header_bg);

        if (isEventRequest) {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_event_detail), mEvent.getTitle());
        } else {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_artist_detail), mArtist.getName());
        }

        ArtistLike like = new ArtistLike(mArtist.getId());

        setTabs(mArtist);
        chooseTab(getResources().getInteger(R.integer.AP_ARTIST_DETAIL_OPENING_TAB));
        setupHeaderLikes(mArtist.getLikes(), like.isLiked());

        if (mEvent != null) {
            Stage stage = mData.stageMap.get(mEvent.getStageId());
            // The "see on map" link is offered only for an event whose stage is known and has a
            // non-zero preferred map id, which onClickMap needs.
            if (stage != null && stage.getPreferredMapId() != 0) {
                setupHeaderLocation(getString(R.string.see_on_map), true);
            }
        }

        refreshHeader(mArtist.getLikes(), like.isLiked());
    }

    /**
     * Inflates one schedule row and routes its tappable containers to onClick. The row's tag holds
     * its ScheduleViewHolder, which bindScheduleListData later reads back by child index.
     */
    protected View createScheduleView() {
        View schedule = LayoutInflater.from(getActivity()).inflate(R.layout.artist_detail_schedule, null);

        registerForClickListener(this, schedule, new int[]{
                R.id.artist_detail_schedule_add_btn,
                R.id.artist_detail_schedule_stage_container,
                R.id.artist_detail_schedule_multi_container,
                R.id.artist_detail_event_details_container,
                R.id.artist_detail_schedule_reviews_container,
                R.id.artist_detail_schedule_tickets_container,
                R.id.artist_detail_schedule_write_review_container,
                R.id.artist_detail_schedule_event_type_container});

        ScheduleViewHolder holder = new ScheduleViewHolder(schedule);
        schedule.setTag(holder);

        return schedule;
    }

    /**
     * Three modes. showSingle binds mEvent alone and may add a "view N other events" row;
     * otherwise each event gets a row, plus a "view less" row when a specific event exists and the
     * list has more than one; with no events a single empty view is added.
     */
    protected void bindScheduleListData(boolean showSingle, boolean pendingReview) {
        List<Event> list = mData.eventList;

        if (showSingle) //specific event
        {
            getScheduleLayout().removeAllViews();

            View holderView = createScheduleView();

            ScheduleViewHolder holder = new ScheduleViewHolder(holderView);

            bindScheduleItemData(mEvent, holder);
            addScheduleItem(holderView);

            if (list.size() > 1 && !mEvent.isMultiArtist()) //If event is a multi artist event, don't show view more layout.
            {
                final View viewMore = LayoutInflater.from(getActivity()).inflate(R.layout.artist_detail_view_more, null);
                viewMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getScheduleLayout().removeAllViews();
                        bindScheduleListData(false, false);
                    }
                });

                String viewMoreText = getString(R.string.artist_detail_view);

                // For a list of 2 the text reads "view 1 other event"; for 4 it reads "view 3
                // other events", since the shown event is subtracted.
                if (list.size() == 2) {
                    viewMoreText += " 1 " + getString(R.string.artist_detail_other_event);
                } else {
                    viewMoreText += " " + (list.size() - 1) + " " + getString(R.string.artist_detail_other_events);
                }

                TextView viewMoreTextView = viewMore.findViewById(R.id.artist_detail_view_more_text);
                viewMoreTextView.setText(viewMoreText);

                addScheduleItem(viewMore);
            }
        } else if (list.size() != 0) {
            // Schedule views only need to be created when they do not exist yet
            if (!pendingReview) {
                for (int i = 0; i < list.size(); i++) {
                    addScheduleItem(createScheduleView());
                }
            }

            for (int i = 0; i < list.size(); i++) {
                // Row i is assumed to be child i of the layout, in list order. Events with stage
                // id 0 keep their row but it is left unbound.
                ScheduleViewHolder holder = (ScheduleViewHolder) getScheduleLayout().getChildAt(i).getTag();
                if (list.get(i).getStageId() != 0) {
                    bindScheduleItemData(list.get(i), holder);
                }
            }

            if (mEvent != null && list.size() > 1) {
                final View viewMore = LayoutInflater.from(getActivity()).inflate(R.layout.artist_detail_view_more, null);
                viewMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getScheduleLayout().removeAllViews();
                        bindScheduleListData(true, false);
                    }
                });

                String viewMoreText = getString(R.string.artist_detail_view_less);

                TextView viewMoreTextView = viewMore.findViewById(R.id.artist_detail_view_more_text);
                viewMoreTextView.setText(viewMoreText);

                addScheduleItem(viewMore);
            }
        } else {
            //Not a single event and there are no events to inflate.
            //The empty item is only added once.
            if (getScheduleLayout().getChildCount() == 0) {
                View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_detail_empty, null);
                addScheduleItem(emptyView);
            }
        }
    }

    /**
     * Fills one schedule row from an event: type colour and name, time, day, participants,
     * tickets, alert message, register and common buttons, stage, reviews and the schedule button
     * state. A null event or holder throws at once.
     */
    protected void bindScheduleItemData(final Event event, final ScheduleViewHolder holder) {
        if (holder == null || event == null) {
            throw new NullPointerException("Null item holder not allowed");
        }

        final long eventId = event.getId();

        Database db = DatabaseFactory.getAppDatabase();

        // The colour is stored in the field, so the schedule button background set at the end of
        // this method uses this event's colour.
        eventTypeColor = ModelQueries.getEventTypeColor(db, event.getEventTypeId());

        if (eventTypeColor == null || eventTypeColor.isEmpty() || PreferencesFactory.getActiveAppPreferences().hideEventTypeColor()) {
            if (holder.eventTypeLayout != null) {
                holder.eventTypeLayout.setVisibility(View.GONE);
            }
            if (holder.sideColor != null) {
                holder.sideColor.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.type.setTextColor(Color.parseColor(eventTypeColor));
            holder.type.setText(ModelQueries.getEventTypeName(db, event.getEventTypeId()));
            // Tints the left compound drawable of the type label, so the layout must supply one
            // there.
            Drawable eventTypeIcon = holder.type.getCompoundDrawables()[0];
            eventTypeIcon.setColorFilter(Color.parseColor(eventTypeColor), PorterDuff.Mode.SRC_ATOP);
            holder.type.setCompoundDrawables(eventTypeIcon, null, null, null);
            holder.sideColor.setBackgroundColor(Color.parseColor(eventTypeColor));
            holder.eventTypeLayout.setTag(event.getEventTypeId());
        }

        holder.eventTypeLayout.setTag(event.getEventTypeId());

        // In single-event mode the event row is hidden, since the header already shows the event
        // title.
        if (isEventRequest) {
            holder.eventLayout.setVisibility(View.GONE);
        } else {
            holder.eventLayout.setTag(event.getId());

            if (PreferencesFactory.getActiveAppPreferences().getEventTitleEnabled()) {
                holder.event.setText(event.getTitle());
            }
        }

        final ScheduledEvent scheduledEvent = new ScheduledEvent(eventId);

        // The schedule button is either hidden entirely or tagged with the event id that
        // onClickAdd reads.
        if (PreferencesFactory.getActiveAppPreferences().getShouldRemoveMySchedule()) {
            holder.schedule.setVisibility(View.GONE);
        } else {
            holder.schedule.setTag(event.getId());
            // When logged in to sync and online, every tap toggles the event on the main thread
            // through onScheduleClicked, and the taps are then thinned by throttleClicks before
            // each posts sync data. Otherwise a plain listener toggles locally with no sync.
            if (PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn() && Utils.hasNetwork(getContext())) {
                final Disposable disposable = RxView.clicks(holder.schedule)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(aVoid -> onScheduleClicked(holder, aVoid))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(Schedulers.newThread())
                        .publish(sharedObservable -> throttleClicks(sharedObservable))
                        .flatMap(aVoid -> postSync(aVoid))
                        .subscribe(response -> handleSyncResponse(response), throwable -> ignoreSyncError(throwable));
                // Kept so onDestroy can end the click subscription.
                disposables.add(disposable);
            } else {
                holder.schedule.setOnClickListener(this::onClickAdd);
            }
        }

        holder.alert.setTag(eventId);
        // Opens the alert dialog for this event and artist; once an alert is set the label is
        // refreshed for the returned id.
        holder.alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Alert(getActivity()).setAlert(event, mArtist, new Alert.OnAlertSetCallback() {
                    @Override
                    public void onAlertSet(long id) {
                        refreshAlertText(holder.alertText, id);
                    }
                });
            }
        });

        refreshAlertText(holder.alertText, event.getId());

        // The TBD setting overrides all times. Otherwise an end of 0 shows only the start, and any
        // other end shows "start - end" in 12- or 24-hour form according to the global setting.
        if (PreferencesFactory.getActiveAppPreferences().isTbdEventsEnabled()) {
            holder.time.setText(R.string.tbd);
        } else {
            if (!PreferencesFactory.getGlobalPreferences().is24HourTimeEnabled()) {
                if (event.getEnd() == 0) {
                    holder.time.setText(Utils.getHhMmXM(event.getStart()));
                } else {
                    holder.time.setText(Utils.getHhMmXM(event.getStart()) + " - " + Utils.getHhMmXM(event.getEnd()));
                }
            } else {
                if (event.getEnd() == 0) {
                    holder.time.setText(Utils.getHhMm(event.getStart()));
                } else {
                    holder.time.setText(Utils.getHhMm(event.getStart()) + " - " + Utils.getHhMm(event.getEnd()));
                }
            }
        }

        // A titled schedule day replaces both weekday and date; without one the weekday is
        // upper-cased with Locale.US and the date formatted with the row's pattern.
        ScheduleDay day = ScheduleDay.getScheduleDayForEvent(event.getStart(), event.getEnd());
        if (day != null && day.getTitle() != null && !day.getTitle().isEmpty()) {
            holder.day.setText(day.getTitle());
            holder.date.setVisibility(View.GONE);
        } else {
            holder.day.setText(Utils.getDayOfWeek(event.getStart()).toUpperCase(Locale.US));
            holder.date.setText(Utils.getDateFormat(event.getStart(), getString(R.string.artist_detail_event_day)));
        }

        //isEventRequest, single event request -> mEvent != null. 
        if (isEventRequest) {
            // Participants appear only in single-event mode and only when the query returns any.
            // The tag set here is what lets the tap in onClick reach onClickParticipants.
            List<Artist> list = loadParticipants(event);

            if (list.size() > 0) {
                holder.multiLayout.setVisibility(View.VISIBLE);
                holder.multiLayout.setTag(event.getId());
                holder.participants.setText(getParticipantsString(event));
            } else {
                holder.multiLayout.setVisibility(View.GONE);
            }
        } else {
            holder.multiLayout.setVisibility(View.GONE);
        }

        // The ticket row needs a URL that is neither null nor the literal text "null", and is
        // hidden whenever a common URL is set.
        if (event.getTicketingUrl() != null && !event.getTicketingUrl().equals("null") && TextUtils.isEmpty(event.getCommonUrl())) {
            holder.ticketsLayout.setVisibility(View.VISIBLE);
            holder.ticketsLayout.setTag(event.getTicketingUrl());
        } else {
            holder.ticketsLayout.setVisibility(View.GONE);
        }

        if (event.getAlertMessage() != null && !event.getAlertMessage().equals("")) {
            holder.eventAlertLayout.setVisibility(View.VISIBLE);
            holder.eventAlertText.setText(event.getAlertMessage());
        } else {
            holder.eventAlertLayout.setVisibility(View.GONE);
        }

        if (event.getRegistrationUrl() != null
                && !TextUtils.isEmpty(event.getRegistrationUrl())
                && TextUtils.isEmpty(event.getCommonUrl())) {
            holder.registerLayout.setVisibility(View.VISIBLE);
        }

        // Register shows only with a non-empty registration URL and no common URL, so a common
        // button takes the place of both register and tickets.
        boolean showRegister = event.getRegistrationUrl() != null
                && !TextUtils.isEmpty(event.getRegistrationUrl())
                && TextUtils.isEmpty(event.getCommonUrl());

        holder.registerLayout.setVisibility(showRegister ? View.VISIBLE : View.GONE);

        if (showRegister) {
            holder.registerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onClickRegister(event.getRegistrationUrl());
                }
            });
        }

        // The common button needs URL, text and colour all non-empty; the divider follows its
        // visibility.
        boolean showCommon = !TextUtils.isEmpty(event.getCommonUrl())
                && !TextUtils.isEmpty(event.getCommonButtonText())
                && !TextUtils.isEmpty(event.getCommonButtonColor());

        holder.commonLayout.setVisibility(showCommon ? View.VISIBLE : View.GONE);
        holder.commonDivider.setVisibility(showCommon ? View.VISIBLE : View.GONE);
        if (showCommon) {
            holder.commonText.setText(event.getCommonButtonText());

            holder.commonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onClickCommonButton(event.getCommonUrl(), event.getCommonButtonText(), event.getName());
                }
            });
        }

        holder.stageLayout.setTag(event.getStageId());

        // A stage id missing from the stage map makes get() return null, and the resulting
        // exception hides the stage row.
        try {
            holder.stage.setText(mData.stageMap.get(event.getStageId()).getName());
        } catch (NullPointerException e) {
            holder.stageLayout.setVisibility(View.GONE);
        }

        // The singular label is used only for exactly one review. The average is rounded half up
        // by adding 0.5 and truncating: 3.5 gives 4, 3.49 gives 3.
        if (PreferencesFactory.getActiveAppPreferences().getEventReviewsEnabled()) {
            String reviewLabel = getString(R.string.review_label);
            if (event.getReviewCount() != 1) {
                reviewLabel = getString(R.string.reviews_label);
            }

            if (eventTypeColor == null || eventTypeColor.isEmpty() || PreferencesFactory.getActiveAppPreferences().hideEventTypeColor()) {
                holder.rating.setRating((int) (event.getAvgRating() + 0.5));
            } else {
                // getEventTypeColor already gives the colour with its leading "#".
                holder.rating.setRating((int) (event.getAvgRating() + 0.5), eventTypeColor);
            }

            holder.ratingText.setText(event.getReviewCount() + " " + reviewLabel);

            holder.reviewLayout.setTag(eventId);
            holder.writeReviewLayout.setTag(eventId);
        } else {
            holder.reviewLayout.setVisibility(View.GONE);
        }

        // Always hidden for artist rows.
        holder.tixRemainingTxt.setVisibility(View.GONE);

        // Label, icon and background are set from the stored scheduled state, so rebinding
        // reflects earlier toggles.
        holder.scheduleTxt.setText(scheduledEvent.isScheduled() ? R.string.my_schedule_added : R.string.my_schedule_add);
        holder.scheduleImg.setImageResource(scheduledEvent.isScheduled() ? R.drawable.event_detail_check_ic : R.drawable.event_detail_plus_ic);

        setScheduleBtnBackground(holder.schedule, scheduledEvent);
    }

    /**
     * Performs the toggle and then always emits true, so the stream continues whether or not the
     * tap changed anything.
     */
    private ObservableSource<Boolean> onScheduleClicked(ScheduleViewHolder holder, Object aVoid) throws Exception {
        onClickAdd(holder.schedule);
        return Observable.just(true);
    }

    private static ObservableSource<Response<String>> postSync(Boolean aVoid) throws Exception {
        // A failed post (e.g. offline) is told to the user and ends only that post, so later taps
        // still toggle and sync.
        return ScheduleUtils.postSyncData().onErrorResumeNext(throwable -> {
            // The toast is posted to the main thread because the failure may be delivered on
            // another thread.
            AndroidSchedulers.mainThread().scheduleDirect(() -> Toast.makeText(ContextHelper.getApplicationContext(), R.string.sync_failed, Toast.LENGTH_SHORT).show());
            return Observable.<Response<String>>empty();
        });
    }

    /**
     * Passes each sync response to ScheduleUtils to apply.
     */
    private static void handleSyncResponse(Response response) throws Exception {
        ScheduleUtils.handleSyncResponse(response);
    }

    /**
     * Error consumer of the click subscription; any error that reaches it is dropped without a
     * message.
     */
    private static void ignoreSyncError(Throwable throwable) throws Exception {
    }

    // Lets the first click through immediately, then debounces the rest by one second
    private static ObservableSource<Boolean> throttleClicks(Observable<Boolean> sharedObservable) throws Exception {
        // publish shares one subscription to the taps between both branches. Taps at 0 s, 0.3 s
        // and 0.6 s give one sync at 0 s, then a single sync about one second after the 0.6 s tap.
        return sharedObservable.take(1).concatWith(sharedObservable.debounce(1, TimeUnit.SECONDS));
    }

    /**
     * Builds the About tab. Event show info takes precedence over the artist bio; either is
     * recoloured from white to black font, escaped by Utils and loaded into the WebView after an
     * XML declaration. Each link found is tagged with its URL for onClick, and a missing link's
     * row is hidden.
     */
    protected void bindAboutData() {
        LinearLayout about = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.profile_detail_about, null);

        registerForClickListener(this, about, new int[]{
                R.id.artist_detail_about_read_container,
                R.id.artist_detail_about_soundcloud_container,
                R.id.artist_detail_about_instagram_container,
                R.id.artist_detail_about_spotify_container,
                R.id.artist_detail_about_video_container,
                R.id.artist_detail_about_twitter_container,
                R.id.artist_detail_about_website_container,
                R.id.artist_detail_about_facebook_container});

        AboutViewHolder holder = new AboutViewHolder(about);

        holder.readContainer.setOnClickListener(this);

        String longDescription = mArtist.getBio();

        if (eventHasAboutSection(mEvent)) {
            String showInfo = mEvent.getShowInfo();
            // Show info of one character or less counts as no description, and the placeholder
            // text is loaded instead.
            if (showInfo != null && showInfo.length() > 1) {
                showInfo = showInfo.replace("<font color=\"white\">", "<font color=\"black\">");
                showInfo = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + Utils.escapeHtmlContent(showInfo);
                holder.webviewSel.loadDataWithBaseURL(null, showInfo, "text/html", "UTF-8", null);

                aboutEmpty = false;
            } else {
                holder.webviewSel.loadData(getString(R.string.profile_no_description), "text/html", null);

                aboutEmpty = true;
            }
        } else if (longDescription != null && !longDescription.equals("") && !longDescription.equals(" ")) {
            longDescription = longDescription.replace("<font color=\"white\">", "<font color=\"black\">");
            longDescription = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + Utils.escapeHtmlContent(longDescription) + "</div>";
            holder.webviewSel.loadDataWithBaseURL(null, longDescription, "text/html", "UTF-8", null);

            aboutEmpty = false;
        } else {
            // With no description the read-more row is hidden and aboutEmpty keeps its earlier
            // value.
            holder.readContainer.setVisibility(View.GONE);
        }

        if (mArtist.hasTwitter()) {
            holder.twitterLayout.setTag(mArtist.getTwitter());
            // The handle is shown with a leading "@", e.g. "band" becomes "@band", while the tag
            // keeps the bare handle.
            holder.twitterTxt.setText("@" + mArtist.getTwitter());

            aboutEmpty = false;
        } else {
            holder.twitterLayout.setVisibility(View.GONE);
        }

        if (mArtist.hasSoundcloud()) {
            holder.soundcloudLayout.setTag(mArtist.getSoundcloud());
            holder.soundcloudTxt.setText(R.string.artist_profile_about_play_soundcloud_button);

            aboutEmpty = false;
        } else {
            holder.soundcloudLayout.setVisibility(View.GONE);
        }

        if (mArtist.hasSpotify()) {
            holder.spotifyLayout.setTag(mArtist.getSpotify());

            aboutEmpty = false;

            holder.spotifyLayout.setVisibility(View.VISIBLE);
        } else {
            holder.spotifyLayout.setVisibility(View.GONE);
        }

        if (mArtist.hasInstagram()) {
            holder.instagramLayout.setTag(mArtist.getInstagram());

            aboutEmpty = false;
        } else {
            holder.instagramLayout.setVisibility(View.GONE);
        }

        if (mArtist.hasVideo()) {
            // A value that already starts with http is used as-is; anything else is treated as a
            // video id and appended to a YouTube watch URL.
            if (mArtist.getVideo().startsWith("http")) {
                holder.videoLayout.setTag(mArtist.getVideo());
            } else {
                holder.videoLayout.setTag("http://www.youtube.com/watch?v=" + mArtist.getVideo());
            }

            aboutEmpty = false;
        } else {
            holder.videoLayout.setVisibility(View.GONE);
        }

        if (mArtist.hasFacebook()) {
            holder.facebookLayout.setTag(mArtist.getFacebook());
            holder.facebookTxt.setText("Facebook");
        } else {
            holder.facebookLayout.setVisibility(View.GONE);
        }

        if (mArtist.hasWebsite()) {
            holder.websiteLayout.setTag(mArtist.getWebsite());

            aboutEmpty = false;
        } else {
            holder.websiteLayout.setVisibility(View.GONE);
        }

        // The empty notice appears only if no description or link cleared aboutEmpty.
        if (aboutEmpty) {
            holder.emptyLayout.setVisibility(View.VISIBLE);
        }

        setupAboutDescription(holder);

        addAboutItem(about);
        about.invalidate();
    }

    /**
     * Joins participant names with " | ", e.g. A, B and C become "A | B | C"; no participants give
     * "". Participants are queried again here on each call.
     */
    protected String getParticipantsString(Event event) {
        String string = "";

        List<Artist> participants = loadParticipants(event);

        for (int i = 0; i < participants.size(); i++) {
            string += participants.get(i).getName();

            if (i < participants.size() - 1) {
                string += " | ";
            }
        }

        return string;
    }

    /**
     * With track-schedule enabled, participants are limited to the user's selected categories,
     * read from the user database and passed as a string; otherwise all participants of the event
     * are loaded.
     */
    private static List<Artist> loadParticipants(Event event) {
        Database db = DatabaseFactory.getAppDatabase();

        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            Database userDb = DatabaseFactory.getUserDatabase();
            ArrayList<Long> userCategories = ModelQueries.getSelectedCategories(userDb);
            String userCategoryString = Utils.convertLongArrayListToString(userCategories);
            return ModelQueries.getParticipantsCategorized(db, event.getId(), userCategoryString);
        } else {
            return Event.LOADER.getParticipants(db, event.getId());
        }
    }

    @Override
    public void onReady(DataSet dataSet) {
        if (getActivity() == null || dataSet == null) {
            return;
        }

        mData = (ArtistDetailDataSet) dataSet;

        if (isRemoving()) {
            return;
        }

        bindData();

        setMinScrollHeight();
    }

    @Override
    public DataSet load() {
        ArtistDetailDataSet dataSet = new ArtistDetailDataSet();

        try {
            dataSet.artist = (Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, mArtistRequestId);
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }

        dataSet.stageMap = Stage.getStageMap();
        dataSet.eventList = new ArrayList<>();
        dataSet.eventMap = new HashMap<>();

        // The specific event enters the list only if no filter is active or its type is included.
        // A load failure resets the request id, so getEventId reports NO_ID.
        if (mSpecificEventRequestId != NO_ID) {
            try {
                mEvent = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, mSpecificEventRequestId);
                if (!eventTypeFilter.isFiltering() || eventTypeFilter.isEventTypeIncluded(mEvent.getEventTypeId())) {
                    dataSet.eventMap.put(mEvent.getId(), mEvent);
                    dataSet.eventList.add(mEvent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mSpecificEventRequestId = NO_ID;
            }
        } else {
            List<Long> eventIds;

            // With track-schedule enabled the artist's event ids are limited to the user's
            // selected categories.
            if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
                Database userDb = DatabaseFactory.getUserDatabase();
                ArrayList<Long> userCategories = ModelQueries.getSelectedCategories(userDb);
                String userCategoryString = Utils.convertLongArrayListToString(userCategories);
                eventIds = ModelQueries.getCategorizedArtistEvents(DatabaseFactory.getAppDatabase(), mArtistRequestId, userCategoryString);
            } else {
                Database db = DatabaseFactory.getAppDatabase();
                eventIds = ModelQueries.getArtistEvents(db, mArtistRequestId);
            }

            // An event that fails to load is skipped and the rest are still collected.
            for (long id : eventIds) {
                try {
                    Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, id);

                    if (eventTypeFilter.isFiltering() && !eventTypeFilter.isEventTypeIncluded(event.getEventTypeId())) {
                        continue;
                    }

                    dataSet.eventMap.put(id, event);
                    dataSet.eventList.add(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Ascending by start: starts of 300, 100 and 200 give the order 100, 200, 300.
        Collections.sort(dataSet.eventList, new Comparator() {
            @Override
            public int compare(Object item1, Object item2) {
                Event event1 = (Event) item1;
                Event event2 = (Event) item2;

                return (int) (event1.getStart() - event2.getStart());
            }
        });

        return dataSet;
    }

    /**
     * Messages for this data set need no handling here.
     */
    @Override
    public void process(DataSet dataSet, Object message) {

    }

    @Override
    public DataSet reload(DataSet dataSet) {
        return dataSet;
    }

    /**
     * A stored EventAlert for the id switches the label to the "alert is set" text and the
     * gradient start colour; otherwise the "set alert" text with a fixed grey.
     */
    protected void refreshAlertText(TextView alertText, long eventId) {
        EventAlert alert = EventAlert.getEventAlertFromId(eventId);

        if (alert != null) {
            alertText.setTextColor(getResources().getColor(R.color.profile_main_gradient_start));
            alertText.setText(getString(R.string.artist_alert_is_set));
        } else {
            alertText.setTextColor(Color.parseColor("#4f4f4f"));
            alertText.setText(getString(R.string.artist_set_alert));
        }
    }

    /**
     * NO_ID when no event was requested or the requested one failed to load.
     */
    public long getEventId() {
        return mSpecificEventRequestId;
    }

    /**
     * A scheduled event gets the blank button multiplied by a fixed colour. An unscheduled one is
     * tinted with eventTypeColor unless it is empty or hidden by preference, in which case the
     * accent colour is multiplied in.
     */
    protected void setScheduleBtnBackground(View button, ScheduledEvent scheduledEvent) {
        Drawable bg;

        if (scheduledEvent.isScheduled()) {
            bg = getResources().getDrawable(R.drawable.prim_btn_blank);
            bg.setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
        } else {
            bg = getResources().getDrawable(R.drawable.prim_btn_blank);

            if (!TextUtils.isEmpty(eventTypeColor) && !PreferencesFactory.getActiveAppPreferences().hideEventTypeColor()) {
                bg.setColorFilter(Color.parseColor(eventTypeColor), PorterDuff.Mode.SRC_ATOP);
            } else {
                bg.setColorFilter(PreferencesFactory.getActiveAppPreferences().getAccentColor(), PorterDuff.Mode.MULTIPLY);
            }
        }

        Utils.setBackground(button, bg);
    }

    @Override
    public void onClickShare() {
        Share share = new Share();

        compositeDisposable.add(share.shareModel(getContext(), mArtist));

        if (mSpecificEventRequestId == NO_ID) {
            // Track artist shared
            Bundle analyticsBundle = new Bundle();
            analyticsBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_artist));
            analyticsBundle.putString(getString(R.string.analytics_param_key_name), this.mArtist.getName());
            String eventName = getString(R.string.analytics_event_share);
            AnalyticsManagerVersion4.trackEvent(getContext(), eventName, analyticsBundle);
        } else {
            // Track event shared
            Bundle analyticsBundle = new Bundle();
            analyticsBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_event));
            analyticsBundle.putString(getString(R.string.analytics_param_key_name), this.mEvent.getName());
            String eventName = getString(R.string.analytics_event_share);
            AnalyticsManagerVersion4.trackEvent(getContext(), eventName, analyticsBundle);
        }
    }

    @Override
    public void onDestroy() {
        // Ends the schedule-button click streams before the parent tears down.
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * Caches the views of one schedule row so binding avoids repeated lookups. findViewById yields
     * null for ids the layout lacks, and bindScheduleItemData null-checks only eventTypeLayout and
     * sideColor, in its no-colour branch.
     */
    protected static class ScheduleViewHolder {
        public View holderView;
        public View schedule;
        public ImageView scheduleImg;
        public TextView scheduleTxt;
        public TextView time;
        public TextView stage;
        public RelativeLayout stageLayout;
        public TextView event;
        public RelativeLayout eventLayout;
        public TextView participants;
        public ViewGroup multiLayout;
        public ViewGroup alert;
        public TextView alertText;
        public ViewGroup ticketsLayout;
        public TextView day;
        public TextView date;
        public ViewGroup eventAlertLayout;
        public TextView eventAlertText;
        public ViewGroup reviewLayout;
        public ViewGroup writeReviewLayout;
        public RatingHolder rating;
        public TextView ratingText;
        public TextView tixRemainingTxt;
        public View sideColor;
        public TextView type;
        public RelativeLayout eventTypeLayout;
        public RelativeLayout registerLayout;
        public RelativeLayout commonLayout;
        public TextView commonText;
        public View commonDivider;

        public ScheduleViewHolder(View container) {
            this.holderView = container;
            this.schedule = container.findViewById(R.id.artist_detail_schedule_add_btn);
            this.scheduleImg = container.findViewById(R.id.artist_detail_schedule_add_img);
            this.scheduleTxt = container.findViewById(R.id.artist_detail_schedule_add_txt);
            this.time = container.findViewById(R.id.artist_detail_schedule_time);
            this.stage = container.findViewById(R.id.artist_detail_schedule_event_stage);
            this.stageLayout = container.findViewById(R.id.artist_detail_schedule_stage_container);
            this.event = container.findViewById(R.id.artist_detail_event_details);
            this.eventLayout = container.findViewById(R.id.artist_detail_event_details_container);
            this.participants = container.findViewById(R.id.artist_detail_schedule_multi_participants);
            this.multiLayout = container.findViewById(R.id.artist_detail_schedule_multi_container);
            this.alert = container.findViewById(R.id.artist_detail_schedule_alert_container);
            this.alertText = container.findViewById(R.id.artist_detail_schedule_alert_text);
            this.ticketsLayout = container.findViewById(R.id.artist_detail_schedule_tickets_container);
            this.day = container.findViewById(R.id.artist_detail_schedule_day);
            this.date = container.findViewById(R.id.artist_detail_schedule_date);
            this.eventAlertLayout = container.findViewById(R.id.artist_detail_schedule_alert_message_container);
            this.eventAlertText = container.findViewById(R.id.artist_detail_schedule_alert_message_txt);
            this.reviewLayout = container.findViewById(R.id.artist_detail_schedule_reviews_container);
            this.writeReviewLayout = container.findViewById(R.id.artist_detail_schedule_write_review_container);
            this.rating = container.findViewById(R.id.artist_detail_rating);
            this.ratingText = container.findViewById(R.id.artist_detail_reviews);
            this.tixRemainingTxt = container.findViewById(R.id.artist_detail_schedule_tickets_remaining);
            this.sideColor = container.findViewById(R.id.event_type_side_color);
            this.type = container.findViewById(R.id.event_list_item_type);
            this.eventTypeLayout = container.findViewById(R.id.artist_detail_schedule_event_type_container);
            this.registerLayout = container.findViewById(R.id.artist_detail_schedule_register_container);
            this.commonLayout = container.findViewById(R.id.artist_detail_schedule_common_container);
            this.commonText = container.findViewById(R.id.artist_detail_schedule_common_button_text);
            this.commonDivider = container.findViewById(R.id.common_container_divider);
        }
    }
}
