package com.bridania.master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.bridania.master.preferences.GlobalPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * The host's part, for the tests and the start command: the stand-in server and the build
 * settings that point the app at it, and what Android would do under Robolectric (run the services
 * the app starts, start the activities it starts, run its main thread and timers).
 */
public final class AppHost {

    /**
     * One server per test JVM, kept across tests.
     */
    private static StubServer sServer;
    /** The app's activities that are not destroyed, the top one first. */
    private static final Deque<ActivityController<? extends Activity>> sStack = new ArrayDeque<>();

    /**
     * Starts the stand-in server (once per test JVM, on a free port) and points the app's server
     * settings (build_config ServerHost, CitizenHost, SoundcloudApiHost, SpotifyApiHost, SpotifyWebApiHost, AssetsHost,
     * PresenceUrl, CoLocatorUrl) at it.
     */
    public static StubServer pointAppAtStubServer() throws IOException {
        // Started only on the first call. Later calls reuse its URL.
        if (sServer == null) {
            sServer = StubServer.start(new File("stubs/data"));
        }
        // Each test starts with no activities left over from earlier tests.
        sStack.clear();
        putSetting(GlobalPreferences.BUILD_CONFIG, "ServerHost", sServer.getUrl());
        putSetting(GlobalPreferences.BUILD_CONFIG, "CitizenHost", sServer.getUrl() + "/citizen");
        putSetting(GlobalPreferences.BUILD_CONFIG, "SoundcloudApiHost", sServer.getUrl() + "/soundcloud");
        putSetting(GlobalPreferences.BUILD_CONFIG, "SpotifyApiHost", sServer.getUrl() + "/spotify");
        putSetting(GlobalPreferences.BUILD_CONFIG, "SpotifyWebApiHost", sServer.getUrl() + "/spotify");
        putSetting(GlobalPreferences.BUILD_CONFIG, "AssetsHost", sServer.getUrl());
        // A device's media player plays any track (here: three minutes of it); Robolectric's, only those named to it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        putSetting(GlobalPreferences.BUILD_CONFIG, "PresenceUrl", sServer.getUrl() + "/presence/");
        putSetting(GlobalPreferences.BUILD_CONFIG, "CoLocatorUrl", sServer.coLocator.getUrl());
        // A device has an Android id and a named network; Robolectric's have neither
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5ca1ab1e0000cafe");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so it is set on the field directly.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        return sServer;
    }

    /**
     * Writes a value into a preferences file ("build_config" for build settings, "global",
     * "app_101" ...) as the app keeps it, as text.
     */
    public static void putSetting(String file, String key, String value) {
        // commit writes synchronously, so the value is stored before the app reads it.
        app().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * The intent a launcher opens the app with.
     */
    public static Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the services the app has started, each with its intent.
     */
    public static void runStartedServices() {
        Intent intent;
        // Drains the queue, so a service started while another runs is run in the same loop.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Robolectric.buildService(classOf(intent.getComponent(), Service.class), intent).create().startCommand(0, 1);
        }
    }

    /**
     * Runs the app (started services, main thread, 100 ms of its clock per step) until the condition
     * holds or the real time is up; returns whether it holds.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        // The timeout is in real time. Each step moves the app's clock 100 ms and sleeps at least
        // 10 ms, so a 1500 ms timeout allows at most 150 steps, or 15 s of app time.
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked at least once, even with a timeout of 0.
        do {
            runStartedServices();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(10);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /**
     * Runs the app until it starts an activity; returns that intent, or null when none came in time.
     */
    public static Intent awaitStartedActivity(long timeoutMillis) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept here. An array lets the lambda
        // write it.
        runUntil(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null, timeoutMillis);
        return started[0];
    }

    /**
     * The app's activity the intent opens (resolved through the manifest when implicit), null when
     * it opens another app.
     */
    public static ComponentName ownComponent(Intent intent) {
        // An explicit component is used as it stands. Otherwise the package manager resolves the
        // intent against the manifest.
        ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(app().getPackageManager());
        return component != null && component.getPackageName().equals(app().getPackageName()) ? component : null;
    }

    /**
     * Opens the app's activity for the intent on top: the one below pauses and stops, and is
     * destroyed if it has finished.
     */
    public static Activity start(Intent intent) {
        // Follows Android's order: the old top pauses before the new one is created and resumed,
        // and stops after.
        ActivityController<? extends Activity> previous = sStack.peek();
        ActivityController<? extends Activity> next = Robolectric.buildActivity(classOf(ownComponent(intent), Activity.class), intent);
        if (previous != null) {
            previous.pause();
        }
        sStack.push(next.setup());
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                // By now the new activity is on top, so the finished one is removed from below it.
                sStack.remove(previous);
                previous.destroy();
            }
        }
        return next.get();
    }

    /**
     * Presses Back on the activity on top; when it finishes, the one below comes back.
     */
    public static void back() {
        // An activity must be on the stack, or peek returns null.
        sStack.peek().get().onBackPressed();
        // Runs the work that Back posts before checking whether the activity finished.
        ShadowLooper.idleMainLooper();
        closeIfFinished();
    }

    /**
     * Closes the activity on top if it has finished: the one below comes back.
     */
    private static void closeIfFinished() {
        ActivityController<? extends Activity> top = sStack.peek();
        if (top != null && top.get().isFinishing()) {
            // The top pauses, the one below restarts, gets the result and resumes, and only then
            // is the top stopped and destroyed.
            top.pause();
            sStack.pop();
            if (!sStack.isEmpty()) {
                sStack.peek().restart();
                // The result is handed over before resume, so the caller sees it before it
                // resumes, as on a device.
                handBackResult(top.get(), sStack.peek().get());
                sStack.peek().resume();
            }
            top.stop().destroy();
        }
    }

    /**
     * Hands the finished activity's result to the one below when that one started it for a result,
     * as Android does.
     */
    private static void handBackResult(Activity finished, Activity caller) {
        // Robolectric's record of intents started for a result, keyed by intent equality rather
        // than identity.
        Map<Intent.FilterComparison, ?> requests = ReflectionHelpers.getField(
                Shadow.extract(ShadowInstrumentation.getInstrumentation()), "intentRequestCodeMap");
        Object request = requests.get(new Intent.FilterComparison(finished.getIntent()));
        // A negative request code means the activity was started without asking for a result.
        if (request != null && ReflectionHelpers.<Integer>getField(request, "requestCode") >= 0) {
            shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        }
    }

    /**
     * Answers the permission request of the screen on top as its user would: allowing grants the
     * permissions the manifest declares (a device grants no other), denying grants none; false if
     * the screen asked for none.
     */
    public static boolean answerPermissions(boolean allow) throws PackageManager.NameNotFoundException {
        ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
        if (request == null) {
            return false;
        }
        List<String> declared = Arrays.asList(app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            if (allow && declared.contains(permission)) {
                shadowOf(app()).grantPermissions(permission);
            }
            // Reads back the permission state in force, so permissions already granted count as
            // granted even when denying.
            results[i] = app().checkSelfPermission(permission);
        }
        // the device's permission screen hands the answer back as the result of the request's intent
        shadowOf(current()).receiveResult(
                current().getPackageManager().buildRequestPermissionsIntent(request.requestedPermissions),
                Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return true;
    }

    /**
     * The device's camera app: answers an image capture request of the screen on top with a plain
     * picture, as the thumbnail the request asks for.
     */
    public static void answerCamera(Intent capture) {
        // A 320 by 240 single-colour bitmap, returned in the "data" extra where a capture without
        // an output file puts its thumbnail.
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(0x2e, 0x7d, 0x32));
        shadowOf(current()).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    public static Activity current() {
        return sStack.isEmpty() ? null : sStack.peek().get();
    }

    /**
     * Follows the activities the app starts (waiting longer while a splash screen hands over), then
     * closes the one on top if it finished with nothing to hand over to, handing its result back;
     * returns an intent handed to another app, or null.
     */
    public static Intent follow() {
        Intent next;
        // Splash screens get 30000 ms to hand over, other screens 1500 ms. The loop ends when
        // nothing starts in that time.
        while ((next = awaitStartedActivity(handsOver(current()) ? 30000 : 1500)) != null) {
            // An intent for another app is returned without being started.
            if (ownComponent(next) == null) {
                return next;
            }
            start(next);
        }
        closeIfFinished();
        return null;
    }

    private static boolean handsOver(Activity activity) {
        return activity instanceof SplashPromoterActivity || activity instanceof SplashAppActivity;
    }

    /**
     * Clicks the shown view with that text or content description (or its nearest clickable parent), in a
     * dialog on top first; "Row>Text" clicks the one in the row of the view showing Row. False if there is none.
     */
    public static boolean tap(String text) {
        // Views of a dialog on top come first, so they win over views of the screen with the same
        // text.
        List<View> views = shownViews(dialogOnTop(current()));
        views.addAll(shownViews(current().getWindow().getDecorView()));
        int row = text.indexOf('>');
        // A '>' at the start is not a separator, so the whole text is searched.
        if (row > 0) {
            View label = find(views, text.substring(0, row));
            // The search is narrowed to the label's parent. With no label, nothing matches and the
            // result is false.
            views = label == null ? new ArrayList<>() : shownViews((View) label.getParent());
            text = text.substring(row + 1);
        }
        View view = find(views, text);
        if (view == null) {
            return false;
        }
        View target = view;
        // Climbs to the nearest clickable ancestor. A list row is clicked through its AdapterView
        // instead.
        while (!target.isClickable() && target.getParent() instanceof View) {
            if (target.getParent() instanceof AdapterView) {
                // a row of a list: the list takes the tap as a click on that item
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return true;
            }
            target = (View) target.getParent();
        }
        (target.isClickable() ? target : view).performClick();
        return true;
    }

    private static View find(List<View> views, String text) {
        for (View view : views) {
            // Matches the exact shown text or the content description.
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                    || text.equals(String.valueOf(view.getContentDescription()))) {
                return view;
            }
        }
        return null;
    }

    /**
     * The shown field with that hint, in a dialog on top first; null if there is none.
     */
    public static EditText field(String hint) {
        List<View> views = shownViews(dialogOnTop(current()));
        views.addAll(shownViews(current().getWindow().getDecorView()));
        for (View view : views) {
            if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
                return (EditText) view;
            }
        }
        return null;
    }

    /**
     * Types the text into the shown field with that hint (a search field's is then submitted, as by
     * its keyboard's search key); false if there is none.
     */
    public static boolean type(String hint, String text) {
        EditText field = field(hint);
        if (field != null) {
            field.setText(text);
            // The mask separates the action from the option flags in imeOptions.
            if ((field.getImeOptions() & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEARCH) {
                field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            }
        }
        return field != null;
    }

    /**
     * The texts of the shown views of the screen and of a dialog on top of it, in layout order.
     */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        List<View> views = shownViews(activity.getWindow().getDecorView());
        // The screen's views come first here, the dialog's after, the reverse of tap and field.
        views.addAll(shownViews(dialogOnTop(activity)));
        for (View view : views) {
            // Empty texts are left out.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /**
     * The pages the shown web views of the screen loaded last.
     */
    public static List<String> webPages(Activity activity) {
        List<String> pages = new ArrayList<>();
        for (View view : shownViews(activity.getWindow().getDecorView())) {
            if (view instanceof WebView) {
                pages.add(shadowOf((WebView) view).getLastLoadedUrl());
            }
        }
        return pages;
    }

    /**
     * The content of the dialog the activity shows on top of itself, null when there is none.
     */
    private static View dialogOnTop(Activity activity) {
        // Only the latest dialog is checked, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context context = dialog.getContext();
        // Unwraps context wrappers down to the activity, so a dialog owned by another activity
        // yields null.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity ? dialog.getWindow().getDecorView() : null;
    }

    private static List<View> shownViews(View root) {
        List<View> views = new ArrayList<>();
        // A view that is not shown, itself or through an ancestor, is skipped along with its whole
        // subtree.
        if (root != null && root.isShown()) {
            views.add(root);
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    views.addAll(shownViews(((ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return views;
    }

    private static <T> Class<? extends T> classOf(ComponentName component, Class<T> kind) {
        try {
            // asSubclass throws ClassCastException when the class is not of the asked kind.
            return Class.forName(component.getClassName()).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no class " + component, e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers still see the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
