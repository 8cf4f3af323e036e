/*
 * Robolectric tests of the landing screen's entries and of the slide-in menu on another screen.
 * The static helpers landing, find and tap are also used by other test classes. landing builds a
 * LandingActivity and runs it through its lifecycle. find walks a view tree for a TextView with
 * exact text, and tap clicks that view and returns the intent the screen asked its shadow to
 * start. Tests check that intent rather than a real screen change, so a test builds the target
 * activity itself when it needs to inspect it.
 */
package com.bridania.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.weather.WeatherActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    /**
     * Taps the view showing the text under the root and returns the screen it started, if any.
     */
    public static Intent tap(BaseActivity activity, View root, String text) {
        // find returns the first match in depth-first order, so when two views show the same text
        // the earlier child wins.
        View view = find(root, text);
        assertNotNull("no entry " + text, view);
        view.performClick();
        // getNextStartedActivity consumes the recorded intent and returns null when the click
        // started nothing; callers use that null to check entries that stay on the current screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    public static View find(View root, String text) {
        // Matching is exact and case-sensitive on the displayed text, and any TextView subclass,
        // such as a Button, matches too.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            // Children are searched in index order and the search stops at the first subtree that
            // yields a match.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means neither the root nor any descendant shows the text; tap turns this into an
        // assertion failure that names the text.
        return null;
    }

    public static LandingActivity landing() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any lookup.
        return Robolectric.buildActivity(LandingActivity.class).setup().get();
    }

    @Test
    public void everyEntryOpensItsScreen() throws Exception {
        // The settings are stored before the activity is built, so the screen reads them while it
        // creates its entries.
        PreferencesFactory.getActiveAppPreferences()
            .storeSettings(new JSONObject("{\"LiveOrderSlugs\":{\"1\":\"sample-store\"}}"));
        LandingActivity landing = landing();
        // The entries sit two levels under content_frame: the first child of its first child. A
        // change to that layout breaks these casts.
        ViewGroup entries = (ViewGroup) ((ViewGroup) landing.findViewById(R.id.content_frame)).getChildAt(0);
        entries = (ViewGroup) entries.getChildAt(0);

        // Each child is cast to a TextView, and tap searches only under entries, so a view
        // elsewhere on the screen with the same text is never clicked.
        for (int i = 0; i < entries.getChildCount(); i++) {
            String text = ((TextView) entries.getChildAt(i)).getText().toString();
            Intent next = tap(landing, entries, text);
            // Tapping "Home" on the landing screen starts nothing, so its intent must be null.
            if (text.equals("Home")) {
                assertNull(next);
                continue;
            }
            assertNotNull(text + " opens nothing", next);
            // The class named by AppHost.ownComponent(next) is loaded and built with the intent,
            // so any entry whose screen fails during create, start or resume fails this test.
            Robolectric.buildActivity(Class.forName(AppHost.ownComponent(next).getClassName()).asSubclass(Activity.class), next)
                .setup();
        }
    }

    /**
     * The action bar's menu buttons the screen shows.
     */
    private static List<View> menuButtons(Activity activity) {
        ArrayList<View> buttons = new ArrayList<>();
        // Buttons are found through their content description "Open menu" anywhere under the decor
        // view. The list is empty when the screen shows none.
        activity.getWindow().getDecorView().findViewsWithText(buttons, "Open menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return buttons;
    }

    @Test
    public void slideInMenuOpensFromItsButtonAndOffersTheEntries() {
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // get(0) throws if the screen shows no menu button.
        menuButtons(weather).get(0).performClick();
        // the menu slides open as the screen is drawn
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View screen = weather.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this step needs the decor view to have
        // been laid out already.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // A second idle runs the work that the draw posted, so the drawer has finished opening
        // before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(weather.getDrawerLayout().isDrawerOpen(Gravity.LEFT));

        // The search is limited to menu_container, so only the menu's own "Settings" entry can be
        // tapped.
        Intent next = tap(weather, weather.findViewById(R.id.menu_container), "Settings");
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutSlideInTheDrawersAreLockedAndEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so "MenuMode" is already stored when the activity reads
        // it during setup.
        context.getSharedPreferences(GlobalPreferences.BUILD_CONFIG, Context.MODE_PRIVATE).edit()
            .putString("MenuMode", "NONE").commit();
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();

        DrawerLayout drawer = weather.getDrawerLayout();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
        // With the menu turned off, the container is left with no entries.
        assertEquals(0, ((ViewGroup) weather.findViewById(R.id.menu_container)).getChildCount());
        assertTrue(menuButtons(weather).isEmpty());
    }
}
