/*
 * Wraps each subclass screen in a shared drawer layout, themes the action bar and status bar, and
 * provides the click handlers the app's menu views call. onCreate runs initialize, which inflates
 * the base layout, installs the slide-in menu fragment and builds the drawer toggle, so
 * mDrawerLayout and mDrawerToggle must exist before any drawer, menu or setContentView call. The
 * setContentView overrides place subclass content inside content_frame. Most onClick methods read
 * the clicked view's tag, then either close the menu when the target screen is already showing or
 * launch through the overridden startActivity, which tags the intent and closes the drawers.
 */
package com.bridania.master.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.lokalise.android.sdk.core.LokaliseContextWrapper;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.LandingActivity;
import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.camera.CameraActivity;
import com.bridania.master.colocator.CoLocatorManager;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.DiscoverMultiActivityV3;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.form.FormActivity;
import com.bridania.master.general.NothingHereYetActivity;
import com.bridania.master.healthcheck.HealthCheckFragment;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.lineup.lineup.LineupActivity;
import com.bridania.master.lineup.schedule.MyScheduleActivity;
import com.bridania.master.livechat.LiveChatActivity;
import com.bridania.master.liveorder.LiveOrderActivity;
import com.bridania.master.livereservations.LiveReservationsActivity;
import com.bridania.master.livestory.LiveStoryActivity;
import com.bridania.master.map.MapActivity;
import com.bridania.master.map.maplist.MapListActivity;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.photobingo.PhotoBingoActivity;
import com.bridania.master.playlist.PlaylistListActivity;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.network.ProximityClient;
import com.bridania.master.push.gcm.GCMUtils;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.retail.ConfigurableRetailTabActivity;
import com.bridania.master.retail.CustomRetailActivity;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.scavenger.ScavengerHuntActivity;
import com.bridania.master.search.SearchActivity;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.social.NewsAndSocialTabActivity;
import com.bridania.master.social.faq.FaqActivity;
import com.bridania.master.social.news.NotificationActivity;
import com.bridania.master.theme.ThemeManager;
import com.bridania.master.trivia.TriviaActivity;
import com.bridania.master.util.ActivityLaunchHelper;
import com.bridania.master.util.ClassFinder;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestStateDrawable;
import com.bridania.master.view.FestViewInterface;
import com.bridania.master.weather.WeatherActivity;
import com.bridania.master.web.WebActivity;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;

/**
 * Subclasses get the drawer, theming and menu handlers by extending it; no abstract methods are
 * declared here.
 */
public abstract class BaseActivity extends AnalyticActivity {
    /**
     * Intent extra key under which startActivity records the simple class name of the screen that
     * made the launch.
     */
    public static final String STARTING_ACTIVITY_TAG = "StartingActivityTag-RandomGibberish-764572";
    public static final String EXTRA_DEFAULT = "default_extra";
    private static final String TAG = "BaseActivity";
    /**
     * Root of the base layout, set in initialize; every drawer method and content setter goes
     * through it, so none of them may run before onCreate.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Links the drawer to the action bar home button; its callbacks turn open and close events
     * into calls to the Direction-based hooks below.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Holds subscriptions started by this screen, such as the push token post in onCreate, and is
     * disposed in onDestroy.
     */
    private CompositeDisposable mCompositeDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initialize and before the token post further down, which adds to it.
        mCompositeDisposable = new CompositeDisposable();

        // Must come before the drawer and action bar calls below, since it sets the base layout
        // and creates mDrawerLayout and mDrawerToggle.
        initialize();

        GlobalPreferences prefs = PreferencesFactory.getGlobalPreferences();
        // Outside slide-in mode no menu fragment is installed, so both drawers are locked closed
        // and the left indicator is hidden.
        if (prefs.getMenuMode() != GlobalPreferences.MenuMode.SLIDEIN) {
            setDrawerAllEnabled(false);
        }

        ActionBar actionBar = getSupportActionBar();
        int actionBarBackgroundColor = getResources().getColor(R.color.nav_bar_background_color);
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(actionBarBackgroundColor));

            // The same logo flag controls both whether the logo replaces the icon and whether the
            // home area is shown at all.
            actionBar.setDisplayUseLogoEnabled(PreferencesFactory.getGlobalPreferences().hasActionBarLogoEnabled());
            getSupportActionBar().setDisplayShowHomeEnabled(PreferencesFactory.getGlobalPreferences().hasActionBarLogoEnabled());
            // The sponsor logo is set as the icon in every case, but it only appears when home
            // display was enabled on the line above.
            getSupportActionBar().setIcon(R.drawable.nav_sponsor_logo);
        }

        // Style the status bar on API >= 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar gets a darker shade of the action bar color: the HSV value is lowered
            // by 0.25 and clamped at zero, so a value of 0.8 becomes 0.55, while 0.1 becomes 0.0,
            // which is black.
            float[] hsv = new float[3];
            Color.colorToHSV(actionBarBackgroundColor, hsv);

            float newValue = hsv[2] - 0.25f;
            hsv[2] = newValue > 0.0f ? newValue : 0.0f;

            getWindow().setStatusBarColor(Color.HSVToColor(hsv));
        }

        // Passes the manifest title back through the overridden setTitle so it gets the same
        // formatting as titles set later.
        setTitle(getTitle());

        GCMUtils.checkAndRegisterGCMIfNeeded(this);

        // Failed proximity logs are re-sent only when the proximity framework is enabled.
        if (PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()) {
            ProximityClient.postFailedLogs();
        }

        // Setup runs only when an app key is configured; a null or empty key skips both the init
        // and the token post.
        if ((PreferencesFactory.getActiveAppPreferences().getCoLocatorAppKey() != null
            && !PreferencesFactory.getActiveAppPreferences().getCoLocatorAppKey().isEmpty())) {
            // Initialized with the application object rather than this activity.
            CoLocatorManager.init(this.getApplication(),
                PreferencesFactory.getActiveAppPreferences().getCoLocatorAppKey());

            // Send the push token to CoLocator if it hasn't been posted yet
            if (!PreferencesFactory.getActiveAppPreferences().didPostTokenToCoLocator()) {
                // Nothing is posted when no push registration id exists yet, so a later onCreate
                // checks again while didPostTokenToCoLocator stays false.
                String token = GCMUtils.getRegistrationId();
                if (token != null && !token.isEmpty()) {
                    // Adding the subscription ties its lifetime to this screen, because onDestroy
                    // disposes the container.
                    mCompositeDisposable
                        .add(CoLocatorManager
                            .setDeviceEndpoint(GCMUtils.getRegistrationId(),
                                PreferencesFactory.getGlobalPreferences().getDeviceId()));
                }
            }
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Runs before onCreate; only when both the translation project id and API token are
        // non-empty is the base context wrapped by LokaliseContextWrapper, otherwise the plain
        // context is attached.
        if (PreferencesFactory.getActiveAppPreferences().getLokaliseProjectId() != null
            && !PreferencesFactory.getActiveAppPreferences().getLokaliseProjectId().isEmpty()
            && PreferencesFactory.getActiveAppPreferences().getLokaliseApiToken() != null
            && !PreferencesFactory.getActiveAppPreferences().getLokaliseApiToken().isEmpty()) {
            super.attachBaseContext(LokaliseContextWrapper.wrap(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The back arrow is tinted with the nav bar text color using SRC_ATOP, so its shape is
        // kept and only its color changes.
        Drawable d = getResources().getDrawable(R.drawable.ic_action_arrow_back);
        d.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(d);
        }
        // Syncing after state restore makes the toggle indicator match whether the drawer is
        // currently open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume, not only in onCreate, so the drawer lock follows the menu
        // mode stored at that moment.
        GlobalPreferences prefs = PreferencesFactory.getGlobalPreferences();
        if (prefs.getMenuMode() != GlobalPreferences.MenuMode.SLIDEIN) {
            setDrawerAllEnabled(false);
        }

        // Can run on each resume; showHealthCheck skips it while a health check fragment is
        // already attached.
        showHealthCheckIfNeeded();
    }

    @SuppressWarnings("unused")
    public boolean isDrawerEnabled(Direction direction) {
        // A drawer counts as enabled unless it is locked closed, so a drawer locked open also
        // counts as enabled.
        return mDrawerLayout.getDrawerLockMode(direction.getGravity()) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Disposed before super.onDestroy so pending subscriptions stop when the screen goes away.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int size = menu.size();

        for (int i = 0; i < size; i++) {
            MenuItem menuItem = menu.getItem(i);
            int itemId = menuItem.getItemId();

            // The sponsor item stays visible but is disabled, so taps on it do nothing.
            if (itemId == R.id.sponsor_menu_item) {
                menuItem.setEnabled(false);
            } else {
                Drawable menuIcon = menuItem.getIcon();

                // Skips icons that are already wrapped, since this runs each time the menu is
                // prepared; both colors passed are the same, so the icon has one tint in every
                // state.
                if (menuIcon != null && !(menuIcon instanceof FestStateDrawable)) {
                    int color = ThemeManager.getActionBarTextColor(this);
                    FestStateDrawable newMenuIcon = new FestStateDrawable(new Drawable[]{menuIcon}, color, color,
                        PorterDuff.Mode.SRC_ATOP);

                    menuItem.setIcon(newMenuIcon);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    private void initialize() {
        // Calls the superclass version on purpose: the overrides below insert into content_frame
        // through mDrawerLayout, which is still null here.
        super.setContentView(R.layout.base_activity2);

        GlobalPreferences prefs = PreferencesFactory.getGlobalPreferences();
        // In slide-in mode the menu fragment class named by a string resource is created by
        // reflection and placed in menu_container; if the class can't be found the stack trace is
        // printed and no menu fragment is added.
        if (prefs.getMenuMode() == GlobalPreferences.MenuMode.SLIDEIN) {
            try {
                Fragment fragment = Fragment
                    .instantiate(this, Class.forName(getString(R.string.launch_fest_layout_menu)).getName(), null);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.menu_container, fragment);
                transaction.commit();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // The drawer shadow is set for the left edge only.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);

        // The anonymous toggle compares the drawer view's layout gravity with LEFT and RIGHT and
        // calls this activity's hooks; a drawer whose gravity matches neither, such as START,
        // reaches no hook.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
                if (params.gravity == Gravity.LEFT) {
                    BaseActivity.this.onDrawerOpened(Direction.LEFT);
                } else if (params.gravity == Gravity.RIGHT) {
                    BaseActivity.this.onDrawerOpened(Direction.RIGHT);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
                if (params.gravity == Gravity.LEFT) {
                    BaseActivity.this.onDrawerClosed(Direction.LEFT);
                } else if (params.gravity == Gravity.RIGHT) {
                    BaseActivity.this.onDrawerClosed(Direction.RIGHT);
                }
            }

        };

        // Registers the toggle so drawer slides update its indicator and reach the callbacks
        // above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Returns null if called before onCreate has run initialize.
     */
    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can update its indicator for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void setTitle(int titleId) {
        // Both setTitle overloads go through Utils.formatTitleText, so every title shown gets the
        // same formatting.
        super.setTitle(Utils.formatTitleText(this, getString(titleId)));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(Utils.formatTitleText(this, title));
    }

    @Override
    public void setContentView(int layoutResID) {
        // Removes whatever an earlier call added, so only the latest layout stays inside
        // content_frame while the drawers and menu container of the base layout are kept.
        FrameLayout frame = mDrawerLayout.findViewById(R.id.content_frame);
        frame.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, frame);
    }

    @Override
    public void setContentView(View view) {
        // Same replacement as above, for a ready-made view.
        FrameLayout frame = mDrawerLayout.findViewById(R.id.content_frame);
        frame.removeAllViews();
        frame.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Same replacement, using the caller's layout params.
        FrameLayout frame = mDrawerLayout.findViewById(R.id.content_frame);
        frame.removeAllViews();
        frame.addView(view, params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home tap while the drawer indicator is enabled; otherwise a home
        // tap falls through and finishes the activity, acting as a back button.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onDrawerOpened(Direction direction) {
        // Hides the soft keyboard whenever a drawer opens so it doesn't cover the menu; nothing
        // happens when no view has focus.
        View currentFocus = getCurrentFocus();

        if (currentFocus != null){
            InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Empty hook that subclasses can override to react to a drawer closing.
     */
    public void onDrawerClosed(Direction direction) {
    }

    public void openDrawer(Direction direction) {
        mDrawerLayout.openDrawer(direction.getGravity());
    }

    public void closeDrawer(Direction direction) {
        mDrawerLayout.closeDrawer(direction.getGravity());
    }

    /**
     * Returns true when the call opened the drawer and false when it closed it.
     */
    public boolean toggleDrawer(Direction direction) {
        if (isDrawerOpen(direction)) {
            closeDrawer(direction);
            return false;
        } else {
            openDrawer(direction);
            return true;
        }
    }

    public void closeMenu() {
        // Closes every drawer; the start methods call this so the menu isn't left open behind the
        // new screen.
        mDrawerLayout.closeDrawers();
    }

    public boolean isDrawerOpen(Direction direction) {
        return mDrawerLayout.isDrawerOpen(direction.getGravity());
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch routed here changes the caller's intent in place by adding the caller's
        // simple class name under STARTING_ACTIVITY_TAG, then closes the drawers and turns off the
        // transition with zero animation ids.
        intent.putExtra(STARTING_ACTIVITY_TAG, getClass().getSimpleName());
        closeMenu();
        super.startActivity(intent);
        overridePendingTransition(0, 0);
    }

    protected void startActivity(Context context, Class<?> clazz, boolean finish) {
        // Builds an explicit intent for the class and launches it through the override above,
        // which tags it and closes the menu.
        Intent intent = new Intent(context, clazz);
        closeMenu();
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @SuppressWarnings("unused")
    public void startActivity(Intent intent, boolean finish) {
        // Delegates to the single-argument override, which adds the caller tag and closes the
        // menu.
        closeMenu();
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public void setDrawerAllEnabled(boolean enabled) {
        // Passes showIndicator false, so the left drawer indicator is shown or hidden together
        // with enabling.
        setDrawerEnabled(enabled, false, Direction.LEFT);
        setDrawerEnabled(enabled, false, Direction.RIGHT);
    }

    public void setDrawerEnabled(boolean enabled, boolean showIndicator, Direction direction) {
        // Unlocking or locking closed applies to the given side only; the toggle indicator changes
        // only for the left side and only when showIndicator is false, so passing true leaves the
        // indicator as it was.
        if (enabled) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, direction.getGravity());
            if (direction.getGravity() == Gravity.LEFT && !showIndicator) {
                mDrawerToggle.setDrawerIndicatorEnabled(true);
            }
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, direction.getGravity());
            if (direction.getGravity() == Gravity.LEFT && !showIndicator) {
                mDrawerToggle.setDrawerIndicatorEnabled(false);
            }
        }
    }

    /**
     * Inflates the given layout as the right drawer, 300 dp wide and full height unless params are
     * passed; gravity is forced to RIGHT even on caller params. At a screen density of 2.0 the
     * default width comes to 600 px.
     */
    public View setDrawerRight(int resId, DrawerLayout.LayoutParams params) {
        ViewStub stub = findViewById(R.id.drawer_right_stub);
        // After a successful inflate the stub is replaced in the view hierarchy and can't be found
        // again, so a second call throws.
        if (stub == null) {
            throw new IllegalStateException("The right drawer view has already been set.");
        }
        int width = (int) TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
        if (params == null) {
            params = new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        params.gravity = Gravity.RIGHT;
        stub.setLayoutResource(resId);
        stub.setLayoutParams(params);
        return stub.inflate();
    }

    @SuppressWarnings("unused")
    public void disableRightDrawerSwipe() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // The lock mode is set without a gravity, so it applies to all drawers of the layout.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void onClickUniversalSearch(View view) {
        Bundle analyticsBundle = new Bundle();
        // Logs a click event with the universal search category before opening search.
        analyticsBundle
            .putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_universal_search));

        AnalyticsManagerVersion4.trackEvent(this, getString(R.string.analytics_event_click), analyticsBundle);

        Intent searchIntent = new Intent(this, SearchActivity.class);
        startActivity(searchIntent);
        // Called after startActivity, so it replaces the zero-duration transition set there with a
        // slide in from the bottom.
        overridePendingTransition(R.anim.in_from_bottom, R.anim.no_animation);
    }

    @SuppressWarnings("unused")
    public void onClickMap(View view) {
        // The tag must be a numeric string; a missing or non-numeric tag throws
        // NumberFormatException before anything launches.
        long mapId = Long.valueOf((String) view.getTag());

        Intent mapIntent = new Intent(this, MapActivity.class);
        mapIntent.putExtra("map_id", mapId);
        startActivity(mapIntent);
    }

    public void onClickMapList(View view) {
        startActivity(new Intent(this, MapListActivity.class));
    }

    @SuppressWarnings("unused")
    public void onClickAxs(View view) {
        // Passes partner and client values from app preferences as extras to a class found by its
        // name; onClickClass throws if that class isn't found.
        AppPreferences prefs = PreferencesFactory.getActiveAppPreferences();
        Bundle b = new Bundle();
        b.putString("partner_id", prefs.getAxsPartnerId());
        b.putString("client_id", prefs.getAxsClientId());
        b.putString("client_secret", prefs.getAxsClientSecret());
        onClickClass("com.bridania.axs.AxsLandingActivity", b);
    }

    public void onClickCloseMenu(View view) {
        closeMenu();
    }

    @SuppressWarnings("unused")
    public void onClickLineup(View view) {
        // When present, the tag is parsed into event type ids to filter the lineup by; the title
        // comes from the view only when it implements FestViewInterface.
        String eventTypeTag = (String) view.getTag();

        String title = null;

        if (view instanceof FestViewInterface) {
            title = ((FestViewInterface) view).getTitle();
        }

        long[] eventTypeIds = null;
        if (eventTypeTag != null) {
            eventTypeIds = Utils.convertStringToLongArray(eventTypeTag);
        }

        // When already on the lineup tab screen with equal filter ids, only the menu closes.
        // Arrays.equals compares order too: parsed ids {3, 5} against current filters {3, 5} close
        // the menu, but {5, 3} start a new screen. Without a tag a new unfiltered screen starts.
        if (this instanceof LineupTabActivity) {
            long[] currentFilters = ((LineupTabActivity) this).getFilterIds();
            if (eventTypeIds != null && Arrays.equals(eventTypeIds, currentFilters)) {
                closeMenu();
            } else if (eventTypeTag != null) {
                startActivity(LineupTabActivity.createIntent(this, eventTypeIds, title));
            } else {
                startActivity(LineupTabActivity.createIntent(this, title), true);
            }
        } else if (eventTypeTag != null) {
            startActivity(LineupTabActivity.createIntent(this, eventTypeIds, title));
        } else {
            startActivity(LineupTabActivity.createIntent(this, title), true);
        }
    }

    public void onClickSingleLineup(View view) {
        // Stays put when the plain lineup screen is already showing.
        if (this instanceof LineupActivity) {
            closeMenu();
        } else {
            startActivity(this, LineupActivity.class, false);
        }
    }

    @SuppressWarnings("unused")
    public void onClickLineupNoFilter(View view) {
        // Any lineup tab screen counts as already there, whatever its filters; otherwise the
        // screen starts with the filter spinner hidden and with filter ids parsed from the tag
        // when the view has one.
        if (this instanceof LineupTabActivity) {
            closeMenu();
        } else {
            Intent intent = new Intent(this, LineupTabActivity.class);
            intent.putExtra("hide_filter_spinner", true);
            if (view.getTag() != null) {
                intent.putExtra("event_type_filter_ids", Utils.convertStringToLongArray(view.getTag().toString()));
            }
            startActivity(intent, true);
        }
    }

    @SuppressWarnings("unused")
    public void onClickMySchedule(View view) {
        if (this instanceof MyScheduleActivity) {
            closeMenu();
        } else {
            startActivity(MyScheduleActivity.createIntent(this));
        }
    }

    @SuppressWarnings("unused")
    public void onClickLineupTab(View view) {
        // On the lineup tab screen the tab is switched through a static call instead of starting a
        // new screen.
        if (this instanceof LineupTabActivity) {
            closeMenu();
            LineupTabActivity.goToLineupTab(AppPreferences.LineupTab.LINEUP);
        } else {
            startActivity(LineupTabActivity.createIntentForTab(this, AppPreferences.LineupTab.LINEUP));
        }
    }

    @SuppressWarnings("unused")
    public void onClickMyScheduleTab(View view) {
        if (this instanceof LineupTabActivity) {
            closeMenu();
            LineupTabActivity.goToLineupTab(AppPreferences.LineupTab.MY_SCHEDULE);
        } else {
            startActivity(LineupTabActivity.createIntentForTab(this, AppPreferences.LineupTab.MY_SCHEDULE));
        }
    }

    @SuppressWarnings("unused")
    public void onClickArtists(View view) {
        if (this instanceof LineupActivity) {
            closeMenu();
        } else {
            startActivity(this, LineupActivity.class, true);
        }
    }

    @SuppressWarnings("unused")
    public void onClickFood(View view) {
        if (this instanceof ConfigurableRetailTabActivity) {
            closeMenu();
            return;
        }

        // With no categories loaded the placeholder screen opens instead. The view tag names the
        // tab to select and may be null.
        if (MapPinCategories.LOADER.loadCategories().size() > 0) {
            startActivity(ConfigurableRetailTabActivity.createStandardIntent(this)
                .putExtra(ConfigurableRetailTabActivity.EXTRA_SELECTED_TAB, (String) view.getTag()));
        } else {
            startActivity(new Intent(this, NothingHereYetActivity.class), true);
        }
    }

    @SuppressWarnings("unused")
    public void onClickPoiDetail(View view) {
        if (this instanceof POIDetailActivity) {
            closeMenu();
        } else {
            // The tag's text must parse as a long id; a missing tag or non-numeric text throws.
            long poiId = Long.valueOf(view.getTag().toString());
            Intent intent = new Intent(this, POIDetailActivity.class);
            intent.putExtra("poi_id", poiId);
            startActivity(intent);
        }
    }

    @SuppressWarnings("unused")
    public void onClickMultipleRetail(View view) {
        if (this instanceof CustomRetailActivity) {
            closeMenu();
            return;
        }

        if (MapPinCategories.LOADER.loadCategories().size() > 0) {
            try {
                // Needs the view to be a FestViewInterface and to have a tag; a failing cast,
                // missing tag or any other exception is caught and nothing launches.
                String title = ((FestViewInterface) view).getTitle();
                Intent intent = CustomRetailActivity.createStandardIntent(this, view.getTag().toString(), title);
                startActivity(intent, true);
            } catch (Exception e) {
            }
        } else {
            startActivity(new Intent(this, NothingHereYetActivity.class), true);
        }
    }

    @SuppressWarnings("unused")
    public void onClickSelectTab(View view) {
        if (this instanceof ConfigurableRetailTabActivity) {
            closeMenu();
            return;
        }

        if (MapPinCategories.LOADER.loadCategories().size() > 0) {
            // With no tag the standard intent is used and the selected tab extra is null.
            if (view.getTag() == null) {
                startActivity(ConfigurableRetailTabActivity.createStandardIntent(this)
                    .putExtra(ConfigurableRetailTabActivity.EXTRA_SELECTED_TAB, (String) view.getTag()));
            } else {
                // The tab position is the category's sort order minus one, so a category with sort
                // order 3 selects tab index 2; the tag must parse as an int.
                int position = ModelQueries.getPOISortOrderFromCategoryId(DatabaseFactory.getAppDatabase(),
                    Integer.parseInt(view.getTag().toString())) - 1;

                Intent i = ConfigurableRetailTabActivity.createSelectTabIntent(this, position);
                startActivity(i.putExtra(ConfigurableRetailTabActivity.EXTRA_SELECTED_TAB, (String) view.getTag()));
            }
        } else {
            startActivity(new Intent(this, NothingHereYetActivity.class), true);
        }
    }

    @SuppressWarnings("unused")
    public void onClickConfigRetail(View view) {
        if (this instanceof ConfigurableRetailTabActivity) {
            closeMenu();
        } else {
            Intent intent = ConfigurableRetailTabActivity.createStandardIntent(this);
            startActivity(intent);
        }
    }

    public void onClickNews(View view) {
        startActivity(NewsAndSocialTabActivity.createIntent(this), true);
    }

    public void onClickFaq(View view) {
        Intent intent;
        // With no FAQ entries stored, the placeholder screen opens instead, given the FAQ title
        // and a disabled menu through its extras.
        if (ModelQueries.getAllFaqs(DatabaseFactory.getAppDatabase()).size() > 0) {
            intent = new Intent(this, FaqActivity.class);
        } else {
            intent = new Intent(this, NothingHereYetActivity.class);
            intent.putExtra("nothing_title", getString(R.string.social_title_faq));
            intent.putExtra("nothing_disable_menu", true);
        }

        startActivity(intent, true);
    }

    @SuppressWarnings("unused")
    public void onClickSocial(View view) {
        startActivity(NewsAndSocialTabActivity.createIntentForTab(this, AppPreferences.SocialTab.SOCIAL), true);
    }

    @SuppressWarnings("unused")
    public void onClickNotificationsTab(View view) {
        startActivity(NewsAndSocialTabActivity.createIntentForTab(this, AppPreferences.SocialTab.NOTIFICATIONS), true);
    }

    public void onClickNotifications(View view) {
        startActivity(new Intent(this, NotificationActivity.class));
    }

    @SuppressWarnings("unused")
    public void onClickTrivia(View view) {
        startActivity(TriviaActivity.createIntent(this));
    }

    @SuppressWarnings("unused")
    public void onClickScavengerHunt(View view) {
        startActivity(ScavengerHuntActivity.createIntent(this));
    }

    @SuppressWarnings("unused")
    public void onClickRadio(View view) {
        ActivityLaunchHelper.launchRadio(this);

    }

    public void onClickTickets(View view) {
        Bundle analyticsBundle = new Bundle();
        // Logs a buy tickets event before opening the configured ticket URL in the in-app web
        // screen.
        analyticsBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_marquee));

        AnalyticsManagerVersion4.trackEvent(this, getString(R.string.analytics_event_buytickets), analyticsBundle);

        String url = PreferencesFactory.getActiveAppPreferences().getTicketUrl();
        startActivity(WebActivity.createIntent(this, url, getString(R.string.tickets_title)));
    }

    public void onClickCamera(View view) {
        if (this instanceof CameraActivity) {
            closeMenu();
        } else {
            startActivity(CameraActivity.createCameraIntent(this), false);
        }
    }

    @SuppressWarnings("unused")
    public void onClickPhotoBingo(View view) {
        startActivity(this, PhotoBingoActivity.class, false);
    }

    @SuppressWarnings("unused")
    public void onClickSettings(View view) {
        if (this instanceof SettingsActivity) {
            closeMenu();
        } else {
            Intent intent = SettingsActivity.createIntent(this);
            startActivity(intent);
        }
    }

    @SuppressWarnings("unused")
    public void onClickPOIExplore(View view) {
        // A null result from ClassFinder leaves the tap without effect.
        Class<?> exploreActivity = ClassFinder.findClass(this, ClassFinder.Findable.PoiExploreActivity);
        if (exploreActivity != null) {
            startActivity(new Intent(this, exploreActivity), true);
        }
    }

    @SuppressWarnings("unused")
    public void onClickWeather(View view) {
        Bundle bundle = new Bundle();
        // The weather view event is logged with an empty parameter bundle.
        AnalyticsManagerVersion4.trackEvent(this, getString(R.string.analytics_event_viewweather), bundle);

        startActivity(new Intent(this, WeatherActivity.class));
    }

    @SuppressWarnings("unused")
    public void onClickLanding(View view) {
        // Both landing screens count as already home; otherwise the landing class chosen by
        // LaunchManager starts with the NEW_TASK, CLEAR_TOP and REORDER_TO_FRONT flags.
        if (this instanceof DiscoverMultiActivityV3 || this instanceof LandingActivity) {
            closeMenu();
        } else {
            Intent landing = new Intent(this, LaunchManager.getLandingClass(getApplicationContext()));
            landing.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(landing);
        }
    }

    @SuppressWarnings("unused")
    public void onClickTabActivity(View view) {
        // The tag is the tab file name; the menu only closes when the current tab screen already
        // shows that same file, so a different file opens a new tab screen.
        String fileName = view.getTag().toString();
        if (this instanceof FestTabActivity && ((FestTabActivity) this).getFileName().equals(fileName)) {
            closeMenu();
        } else {
            Intent tabactivity = new Intent(this, FestTabActivity.class);
            tabactivity.putExtra("file_name", fileName);
            startActivity(tabactivity);
        }
    }

    @SuppressWarnings("unused")
    public void onClickPartners(View view) {
        // The tap does nothing when the build has no partners class.
        Class<?> partners = ClassFinder.findClass(this, ClassFinder.Findable.PartnersActivity);
        if (partners != null) {
            startActivity(this, partners, true);
        }
    }

    @SuppressWarnings("unused")
    public void onClickTourLineup(View view) {
        Class<?> tcoreLineup = ClassFinder.findClass(this, ClassFinder.Findable.TourCoreLineupActivity);
        if (tcoreLineup != null) {
            startActivity(new Intent(this, tcoreLineup));
        }
    }

    @SuppressWarnings("unused")
    public void onClickJamNation(View view) {
        Class<?> tourWebViewTab = ClassFinder.findClass(this, ClassFinder.Findable.TourWebViewTabActivity);
        if (tourWebViewTab != null) {
            startActivity(new Intent(this, tourWebViewTab));
        }
    }

    @SuppressWarnings("unused")
    public void onClickAppetize(View view) {
        // Starts a class looked up by its fully qualified name; onClickClass throws if it isn't
        // found.
        onClickClass("com.bridania.appetize.AppetizeActivity");
    }


    @SuppressWarnings("unused")
    public void onClickLiveStory(View view) {
        startActivity(new Intent(this, LiveStoryActivity.class));
    }

    @SuppressWarnings("unused")
    public void onClickLiveChat(View view) {
        if (this instanceof LiveChatActivity) {
            closeMenu();
        } else {
            startActivity(new Intent(this, LiveChatActivity.class));
        }
    }

    @SuppressWarnings("unused")
    public void onClickLiveOrder(View view) {
        // The tag is a store id whose slug comes from preferences; when no slug is stored, nothing
        // launches.
        String storeId = view.getTag().toString();

        String slug = PreferencesFactory.getActiveAppPreferences().getLiveOrderSlug(storeId);

        if (slug != null) {
            Intent launchIntent = new Intent(this, LiveOrderActivity.class);

            Bundle intentExtras = new Bundle();
            intentExtras.putString("liveorder_slug", slug);

            launchIntent.putExtras(intentExtras);
            startActivity(launchIntent);
        }

    }

    public void onClickLiveReservations(View view) {
        if (this instanceof LiveReservationsActivity) {
            closeMenu();
        } else {
            startActivity(new Intent(this, LiveReservationsActivity.class));
        }
    }

    @SuppressWarnings("unused")
    public void onClickUber(View view) {
        // Hands off to Utils.launchExternalApp with a fixed package name.
        Utils.launchExternalApp(this, "com.ubercab");
    }

    @SuppressWarnings("unused")
    public void onClickSpotify(View view) {
        // A non-empty tag takes precedence over the playlist URI stored in preferences; the audio
        // player receives type 0 with that value.
        String customURI = view.getTag() != null ? view.getTag().toString() : null;
        if (customURI == null || customURI.isEmpty()) {
            AppPreferences prefs = PreferencesFactory.getActiveAppPreferences();
            customURI = prefs.getSpotifyPlaylistUri();
        }

        startAudioPlayer(0, customURI);
    }

    @SuppressWarnings("unused")
    public void onClickSoundcloud(View view) {
        // Same fallback as above, sending type 1 with the tag or the stored playlist URL.
        String customURL = view.getTag() != null ? view.getTag().toString() : null;
        if (customURL == null || customURL.isEmpty()) {
            AppPreferences prefs = PreferencesFactory.getActiveAppPreferences();
            customURL = prefs.getSoundcloudPlaylistUrl();
        }

        startAudioPlayer(1, customURL);
    }

    private void startAudioPlayer(int type, String data) {
        Intent intent = new Intent(this, AudioPlayerActivity.class);

        // The type and data go into extras under the keys type and data for AudioPlayerActivity.
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("data", data);

        intent.putExtras(bundle);
        startActivity(intent);
    }


    @SuppressWarnings("unused")
    public void onClickDeepLink(View view) {
        // Any non-null tag is parsed as a URI and opened with ACTION_VIEW; with no tag nothing
        // happens.
        String deepLinkURL = view.getTag() != null ? view.getTag().toString() : null;

        if (deepLinkURL != null) {
            Uri uri = Uri.parse(deepLinkURL);
            Intent launchIntent = new Intent();

            launchIntent.setAction(Intent.ACTION_VIEW);
            launchIntent.setData(uri);

            startActivity(launchIntent);
        }
    }

    @SuppressWarnings("unused")
    public void onClickClass(View view) {
        // The tag must hold a class name string.
        String className = (String) view.getTag();
        onClickClass(className);
    }

    @SuppressWarnings("unused")
    public void onClickClass(String className) {
        onClickClass(className, null);
    }

    @SuppressWarnings("unused")
    public void onClickClass(String className, Bundle extras) {
        Intent intent = new Intent();

        // The lookup decides the path: null throws, a class this activity is or extends only
        // closes the menu, and anything else starts with the optional extras.
        Class clazz = ClassFinder.findClass(this, className);

        if (clazz == null) {
            throw new IllegalArgumentException("onClickClass view must have the tag defined correctly with a class path");
        }

        // isAssignableFrom is true when this activity's class equals the target or extends it, so
        // a subclass of the target screen treats the tap as already being there.
        if (clazz.isAssignableFrom(getClass())) {
            closeMenu();
        } else {
            if (extras != null){
                intent.putExtras(extras);
            }

            intent.setClass(this, clazz);
            startActivity(intent);
        }
    }

    public void onClickExternalWeb(View view) {
        String url = (String) view.getTag();

        // A null or empty tag opens the placeholder screen; otherwise the screen view is logged
        // and the URL opens in another app through ACTION_VIEW.
        if (url == null || "".equalsIgnoreCase(url)) {
            onClickNothingHereYet(view);
        } else {
            AnalyticsManagerVersion4.trackScreenView(this, "Webview: " + url);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    public void onClickWebWithoutZoom(View view) {
        openWebView(view, false);
    }

    public void onClickWeb(View view) {
        openWebView(view, true);
    }

    /**
     * Shared by both web handlers, which differ only in showZoomControls; the menu extra is set to
     * true on both paths.
     */
    private void openWebView(View view, boolean showZoomControls) {
        String url = (String) view.getTag();

        String title = null;

        if (view instanceof FestViewInterface) {
            title = ((FestViewInterface) view).getTitle();
        }

        if (url == null || "".equalsIgnoreCase(url)) {
            onClickNothingHereYet(view);
        } else {
            AnalyticsManagerVersion4.trackScreenView(this, "Webview: " + url);

            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title_string", title);
            intent.putExtra("webview_url", url);
            intent.putExtra("show_zoom", showZoomControls);
            intent.putExtra("show_menu", true);
            startActivity(intent);
        }
    }

    @SuppressWarnings("unused")
    public void onClickLaunchBrowser(View view) {
        String url = (String) view.getTag();
        // The tag is opened with ACTION_VIEW as it stands, with no empty check or logging.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void onClickNothingHereYet(View view) {
        startActivity(new Intent(this, NothingHereYetActivity.class), true);
    }

    public void onClickForm(View view) {
        Object tag = view.getTag();
        Intent launch = new Intent(this, FormActivity.class);
        // The extra is set on both branches, so the form screen receives a file name even when the
        // tag is missing or empty.
        if (tag != null && !tag.toString().isEmpty()) {
            launch.putExtra("file_name", tag.toString());
        } else {
            launch.putExtra("file_name", "signup_form.json");
        }
        startActivity(launch);
    }

    @SuppressWarnings("unused")
    public void onClickPlaylistList(View view) {
        Object tag = view.getTag();
        Intent launch = new Intent(this, PlaylistListActivity.class);
        // Same fallback as onClickForm, with the playlist list file as the default.
        if (tag != null && !tag.toString().isEmpty()) {
            launch.putExtra("file_name", tag.toString());
        } else {
            launch.putExtra("file_name", "spotify_playlists.json");
        }
        startActivity(launch);
    }

    public void showHealthCheckIfNeeded() {
        AppPreferences prefs = PreferencesFactory.getActiveAppPreferences();

        // All parts must hold: the onsite alert is wanted with onsite notifications on, the
        // proximity framework is enabled, and at least one of the beacon or geofence checks finds
        // something missing.
        if (shouldShowOnsiteHealthCheck() &&
            prefs.hasProximityFrameworkEnabled() &&
            (shouldShowBeaconHealthCheck() || shouldShowGeofenceHealthCheck())) {
            showBeaconHealthCheck();
        }
    }

    public boolean shouldShowOnsiteHealthCheck() {
        return PreferencesFactory.getGlobalPreferences().shouldShowOnsiteAlert() &&
            PreferencesFactory.getGlobalPreferences().isOnSiteNotificationsEnabled();
    }

    public boolean shouldShowBeaconHealthCheck() {
        // True when anything a beacon scan depends on is missing: location permission, Bluetooth,
        // or location services.
        return !PermissionsManager.isLocationPermissionGranted(this) ||
            !Utils.hasBluetoothOn() ||
            !Utils.locationServicesEnabled(this);
    }

    public boolean shouldShowGeofenceHealthCheck() {
        // The beacon test without the Bluetooth part.
        return !PermissionsManager.isLocationPermissionGranted(this) ||
            !Utils.locationServicesEnabled(this);
    }

    public void showBeaconHealthCheck() {
        // Both checks are requested whichever condition led here.
        boolean checkBluetooth = true;
        boolean checkLocation = true;

        showHealthCheck(checkBluetooth, checkLocation);
    }

    public void showHealthCheck(boolean checkBluetooth, boolean checkLocation) {
        FragmentManager manager = getSupportFragmentManager();
        // Looks up the fragment by its tag so a dialog already attached isn't shown a second time
        // on a later resume.
        HealthCheckFragment showing = (HealthCheckFragment) manager.findFragmentByTag(HealthCheckFragment.TAG);
        if (showing == null) {
            HealthCheckFragment healthCheck = new HealthCheckFragment();

            Bundle args = new Bundle();
            args.putBoolean(HealthCheckFragment.CHECK_BLUETOOTH, checkBluetooth);
            args.putBoolean(HealthCheckFragment.CHECK_LOCATION, checkLocation);

            healthCheck.setArguments(args);
            healthCheck.show(manager, HealthCheckFragment.TAG);
        }
    }

    public void onClickHomescreenLogo(View view) {
        String webURL = PreferencesFactory.getActiveAppPreferences().getDiscoverLogoWebUrl();

        // Only a non-empty configured URL opens, and the web screen gets an empty title.
        if (webURL != null && !webURL.isEmpty()) {
            startActivity(WebActivity.createIntent(this, webURL, ""));
        }
    }

    /**
     * Maps drawer sides to the Gravity constants that the DrawerLayout calls take.
     */
    @SuppressWarnings("unused")
    public enum Direction {
        LEFT(Gravity.LEFT),
        RIGHT(Gravity.RIGHT);

        private int gravity;

        Direction(int gravity) {
            this.gravity = gravity;
        }

        public final int getGravity() {
            return gravity;
        }
    }
}
