/*
 * Routes an incoming VIEW intent's URI to a screen of the app. It first records an analytics
 * event, then parses the link, stores its app id globally and copies the URI into a new intent
 * whose target class depends on the link's model name. For detail screens whose item is not yet on
 * the device, it fetches the item and starts a 2-second timer. The two boolean fields shared
 * between the fetch callback and the timer make the launch happen only after both have finished.
 * Lineup and schedule are shown as fragments inside this activity, while the remaining cases start
 * their screen and finish at once.
 */
package com.bridania.master.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.api.FestModel;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.landing.lyft.LyftLandingActivity;
import com.bridania.master.lineup.artist.TourPerformerDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.lineup.lineup.TourLineupFragment;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.lineup.whenwhere.TourWhenFragment;
import com.bridania.master.lineup.whenwhere.WhenFragment;
import com.bridania.master.livechat.LiveChatActivity;
import com.bridania.master.liveorder.LiveOrderActivity;
import com.bridania.master.livereservations.LiveReservationsActivity;
import com.bridania.master.map.maplist.MapListActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.view.FestButton;
import com.bridania.master.web.WebActivity;

public class DeepLinkActivity extends BaseActivity {
    public static final String TAG = "DeepLinkActivity";
    /**
     * Intent extra key; when it holds a non-empty string the link is recorded as a notification
     * engagement, with that string as the title.
     */
    public static final String MESSAGE = "message";

    private FrameLayout containerLayout;
    private LinearLayout itemNotFoundLayout;

    /**
     * Set only by the timer in launchAfterDelay; once true, a later successful fetch launches
     * immediately.
     */
    private boolean delayElapsed = false;
    /**
     * Set by onItemFetched only when the fetch succeeds before the delay elapses, so the timer
     * knows to launch.
     */
    private boolean modelFetched = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deeplink_activity_layout);
        containerLayout = findViewById(R.id.container);
        itemNotFoundLayout = findViewById(R.id.item_not_found);
        // Both areas start hidden: the container is shown only for lineup or schedule fragments,
        // and the not-found area only after a failed fetch.
        containerLayout.setVisibility(View.GONE);
        itemNotFoundLayout.setVisibility(View.GONE);
        setSupportActionBar(findViewById(R.id.toolbar));
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        setDrawerAllEnabled(false);

        //Send deep link click to analytics
        Uri data = getIntent().getData();
        // Without a URI none of the routing below runs, and the activity stays open with both
        // areas hidden.
        if (data != null) {
            //Send notification deep link as engagement, otherwise send deep link click
            String message = getIntent().getStringExtra(MESSAGE);
            Bundle bundle;
            // A null and an empty message both take the else branch, which logs a plain deep-link
            // click with the source set to other instead of an engagement.
            if (message != null && !message.isEmpty()) {
                bundle = new Bundle();
                bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_notifications));
                bundle.putString(getString(R.string.analytics_param_key_type), "DeepLink");
                bundle.putString(getString(R.string.analytics_param_key_title), message);
                bundle.putString(getString(R.string.analytics_param_key_message), data.toString());
                String event = getString(R.string.analytics_event_engagement);
                AnalyticsManagerVersion4.trackEvent(getApplicationContext(), event, bundle);
            } else {
                bundle = new Bundle();
                bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_deep_link));
                bundle.putString(getString(R.string.analytics_param_key_source), getString(R.string.analytics_param_value_other));
                String event = getString(R.string.analytics_event_click);
                AnalyticsManagerVersion4.trackEvent(getApplicationContext(), event, bundle);
            }

            //Parse deep link
            DeepLink deepLink;
            // Any exception while parsing closes the activity without navigating; analytics has
            // already been sent by this point.
            try {
                deepLink = new DeepLink(data);
            } catch (Exception e) {
                finish();
                return;
            }
            final int appId = deepLink.getAppId();
            // The app id is stored before any target screen is launched or fetched for.
            PreferencesFactory.getGlobalPreferences().putActiveAppId(appId);

            // The new intent carries the original URI, so whichever screen is chosen below
            // receives the same link data.
            final Intent newIntent = new Intent();
            newIntent.setAction(Intent.ACTION_VIEW);
            newIntent.setData(data);

            // The id stays 0 for models that are not fest models; for fest models, parseLong
            // throws NumberFormatException if the id parameter is missing or not numeric.
            long id = 0;
            if (deepLink.isFestModel()) {
                id = Long.parseLong(data.getQueryParameter("id"));
            }

            // A model name that matches no case launches nothing and leaves this activity open.
            switch (deepLink.getModel()) {
                case "news":
                    newIntent.setClass(this, NewsDetailActivity.class);
                    newIntent.putExtra("news_id", id);
                    showItemOrFetch(newIntent, deepLink, id);
                    break;
                case "mappin":
                    newIntent.setClass(this, POIDetailActivity.class);
                    newIntent.putExtra("poi_id", id);
                    showItemOrFetch(newIntent, deepLink, id);
                    break;
                case "artist":
                    // Tour mode uses the tour performer screen; otherwise LaunchManager supplies
                    // the artist detail class. Both receive the same extra.
                    if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
                        newIntent.setClass(this, TourPerformerDetailActivity.class);
                        newIntent.putExtra("OPEN_ARTIST_BY_ID", id);
                    } else {
                        newIntent.setClass(this, LaunchManager.getArtistDetailClass(getApplicationContext()));
                        newIntent.putExtra("OPEN_ARTIST_BY_ID", id);
                    }
                    showItemOrFetch(newIntent, deepLink, id);
                    break;
                case "event":
                    // The event screen needs the event's artist id, so the event is read from
                    // local storage first. If this throws, the intent is left with no component,
                    // and onItemFetched fills in the class once the event has been fetched.
                    try {
                        Event eventModel = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, id);
                        long artistId = eventModel.getArtistId();

                        if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
                            newIntent.setClass(this, TourEventDetailActivity.class);
                            newIntent.putExtra("OPEN_ARTIST_BY_ID", artistId);
                            newIntent.putExtra("SHOW_SPECIFIC_EVENT", eventModel.getId());
                        } else {
                            newIntent.setClass(this, LaunchManager.getArtistDetailClass(this));
                            newIntent.putExtra("OPEN_ARTIST_BY_ID", artistId);
                            newIntent.putExtra("SHOW_SPECIFIC_EVENT", eventModel.getId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // For example, an event with id 42 that is not on the device fails the lookup
                    // above. It reaches showItemOrFetch with no class set, and the fetched Event
                    // then supplies the artist id and the screen.
                    showItemOrFetch(newIntent, deepLink, id);
                    break;
                case "stage":
                    newIntent.setClass(this, StageActivity.class);
                    newIntent.putExtra("StageId", id);
                    showItemOrFetch(newIntent, deepLink, id);
                    break;
                case "web":
                    // The url parameter is passed on unchanged, with no existence check or fetch;
                    // a missing parameter gives a null extra.
                    String url = deepLink.getUri().getQueryParameter("url");
                    newIntent.setClass(this, WebActivity.class);
                    newIntent.putExtra("webview_url", url);
                    startActivity(newIntent);
                    finish();
                    break;
                // Lineup stays inside this activity as a fragment, and the activity is not
                // finished. Only the tour variant also sets hide_filter_spinner.
                case "lineup":
                    if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
                        Bundle args = new Bundle();
                        // A null filter array is placed in the arguments for the fragment to read.
                        args.putLongArray("event_type_filter_ids", null);
                        args.putBoolean("hide_filter_spinner", false);
                        TourLineupFragment frag = new TourLineupFragment();
                        frag.setArguments(args);
                        showFragment(frag);
                    } else {
                        Bundle args = new Bundle();
                        args.putLongArray("event_type_filter_ids", null);
                        LineupFragment frag = new LineupFragment();
                        frag.setArguments(args);
                        showFragment(frag);
                    }
                    break;
                case "schedule":
                    if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
                        Bundle args = new Bundle();
                        args.putLongArray("event_type_filter_ids", null);
                        args.putBoolean("hide_filter_spinner", false);
                        TourWhenFragment frag = new TourWhenFragment();
                        frag.setArguments(args);
                        showFragment(frag);
                    } else {
                        Bundle args = new Bundle();
                        args.putLongArray("event_type_filter_ids", null);
                        args.putBoolean("hide_filter_spinner", false);
                        WhenFragment frag = new WhenFragment();
                        frag.setArguments(args);
                        showFragment(frag);
                    }
                    break;
                case "liveorder":
                    // Each query parameter is copied as a raw string; any that is absent becomes a
                    // null extra.
                    String slug = deepLink.getUri().getQueryParameter("slug");
                    String categoryId = deepLink.getUri().getQueryParameter("categoryId");
                    String locationId = deepLink.getUri().getQueryParameter("locationId");

                    newIntent.setClass(this, LiveOrderActivity.class);

                    final Bundle loBundle = new Bundle();
                    loBundle.putString("liveorder_slug", slug);
                    loBundle.putString("liveorder_category", categoryId);
                    loBundle.putString("liveorder_location", locationId);
                    newIntent.putExtras(loBundle);

                    startActivity(newIntent);
                    finish();
                    break;
                case "livechat":
                    String messageId = deepLink.getUri().getQueryParameter("messageId");
                    String roomId = deepLink.getUri().getQueryParameter("roomId");
                    String threadId = deepLink.getUri().getQueryParameter("threadId");
                    newIntent.setClass(this, LiveChatActivity.class);

                    final Bundle lcBundle = new Bundle();
                    lcBundle.putString("livechat_message_id", messageId);
                    lcBundle.putString("livechat_room_id", roomId);
                    lcBundle.putString("livechat_thread_id", threadId);
                    newIntent.putExtras(lcBundle);

                    startActivity(newIntent);
                    finish();
                    break;
                case "reservation":
                    // The reservation app id comes from the parsed link, not from a query
                    // parameter, and is converted to a string for the bundle.
                    String reservationAppId = String.valueOf(deepLink.getAppId());
                    String reservationCategoryId = deepLink.getUri().getQueryParameter("categoryId");
                    String eventId = deepLink.getUri().getQueryParameter("eventId");

                    final Bundle lrBundle = new Bundle();
                    lrBundle.putString("liveorder_app_id", reservationAppId);
                    lrBundle.putString("liveorder_category", reservationCategoryId);
                    lrBundle.putString("liveorder_event", eventId);

                    newIntent.setClass(this, LiveReservationsActivity.class);
                    newIntent.putExtras(lrBundle);

                    startActivity(newIntent);
                    finish();
                    break;
                case "maplist":
                    String title = deepLink.getUri().getQueryParameter("title");
                    // The ids stay a single unparsed string; MapListActivity receives it as-is.
                    String ids = deepLink.getUri().getQueryParameter("ids");

                    final Bundle mapListBundle = new Bundle();
                    mapListBundle.putString("maplist_title", title);
                    mapListBundle.putString("maplist_ids", ids);
                    newIntent.setClass(this, MapListActivity.class);
                    newIntent.putExtras(mapListBundle);

                    startActivity(newIntent);
                    finish();
                    break;
                case "lyft":
                    newIntent.setClass(this, LyftLandingActivity.class);
                    // Only the copied URI and action are passed; no extras are added.
                    startActivity(newIntent);
                    finish();
                    break;
            }
        }
    }

    /**
     * Checks local storage by model name and id. A missing item starts a fetch and the 2-second
     * timer together, so the launch happens at whichever of the two finishes last. An item already
     * present launches at once under a translucent theme.
     */
    private void showItemOrFetch(final Intent intent, final DeepLink deepLink, final long itemId) {
        // fetch the item if it is not on the device yet, otherwise launch right away
        if (!ModelQueries.doesItemExistOnDevice(deepLink.getModel(), itemId)) {
            final FestButton retryBtn = findViewById(R.id.retry_btn);
            // Hiding the area here lets onItemFetched's visibility check show it, and log the
            // unavailable event, on the first failure.
            itemNotFoundLayout.setVisibility(View.GONE);
            fetchItem(itemId, intent, deepLink);
            launchAfterDelay(intent);
            // Retry starts only a new fetch, not a new timer. If the delay has already elapsed, a
            // successful retry launches immediately from onItemFetched.
            retryBtn.setOnClickListener((v) -> {
                retryFetch(itemId, intent, deepLink, v);
            });
        } else {
            super.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
            launchIntent(intent);
        }
    }

    /**
     * The same intent object is reused, so an event intent whose class was filled in by an earlier
     * successful fetch keeps it.
     */
    private void retryFetch(long itemId, Intent intent, DeepLink deepLink, View v) {
        fetchItem(itemId, intent, deepLink);
    }

    private void fetchItem(long itemId, Intent intent, DeepLink deepLink) {
        // The callback receives the fetched model, or null on failure; onItemFetched treats null
        // as the item being unavailable.
        FestApiClient.getInstance().fetchAndSaveItem(deepLink.getModel(), itemId,
            deepLink.getAppId(),
            (model) -> onItemFetched(intent, model));
    }

    private void onItemFetched(Intent intent, FestModel model) {
        //only launch once a model is fetched and the delay has elapsed
        if (model != null) {
            // The intent is filled in only when no component was set in onCreate, which for these
            // cases happens only when the local event lookup failed.
            if (model instanceof Event && intent.getComponent() == null) {
                // an event that was not on the device when the link was read: its screen is known now
                intent.setClass(this, PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR
                        ? TourEventDetailActivity.class : LaunchManager.getArtistDetailClass(this));
                intent.putExtra("OPEN_ARTIST_BY_ID", ((Event) model).getArtistId());
                intent.putExtra("SHOW_SPECIFIC_EVENT", ((Event) model).getId());
            }
            // For example, a fetch that returns at 500 ms only sets modelFetched, and the timer
            // launches at 2000 ms. A fetch that returns at 3000 ms finds delayElapsed already true
            // and launches right here.
            if (delayElapsed) {
                launchIntent(intent);
            } else {
                modelFetched = true;
            }
        } else {
            // The visibility check means repeated failures log only once while the area is
            // showing. The first failure shows it and logs; a retry that fails while it is still
            // visible logs nothing more.
            if (itemNotFoundLayout.getVisibility() == View.GONE) {
                itemNotFoundLayout.setVisibility(View.VISIBLE);

                //Add for analytics
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_notifications));
                bundle.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_deep_link));
                String event = getString(R.string.analytics_event_infounavailable);
                AnalyticsManagerVersion4.trackEvent(this, event, bundle);
            }
        }
    }

    /**
     * The container is made visible first because onCreate hid it; the fragment is added on top
     * rather than replacing anything.
     */
    private void showFragment(Fragment fragment) {
        containerLayout.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment);
        transaction.commit();
    }

    private void launchAfterDelay(final Intent intent) {
        // The no-argument Handler binds to the looper of the calling thread, here the thread
        // running onCreate, so run() executes on that same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //call this method, after a delay, to ensure we wait at least that long before launching
                delayElapsed = true;
                //launch the intent if the fetch is finished
                if (modelFetched) {
                    // If the fetch has not returned yet, nothing happens here; onItemFetched
                    // launches later because delayElapsed is now true.
                    launchIntent(intent);
                }
            }
        }, 2000);
    }

    /**
     * When this activity is the task root, for instance when the link opened the app from outside,
     * TaskStackBuilder adds the target's manifest-declared parent screens beneath it so back
     * navigation stays in the app. Either way this activity then finishes, so it is not left in
     * the back stack.
     */
    private void launchIntent(Intent intent) {
        // build a parent back stack when this activity is the task root
        if (isTaskRoot()) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(intent);
            stackBuilder.startActivities();
        } else {
            startActivity(intent);
        }
        finish();
    }
}
