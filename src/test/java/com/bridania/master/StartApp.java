package com.bridania.master;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * README's start command: mvn -q test -Dtest=StartApp [-Dsettings=file.Key=value,...]
 * [-Ddeeplink=uri] [-Dtaps="Text,@back,Text"]. Starts the stand-in server, points the app at it, opens the
 * launcher activity, follows the app to its landing screen, opens the deep link, taps the views
 * with the given texts one after another (@back presses Back; @allow and @deny answer the permission request;
 * Hint=text types into the field with that hint; Row>Text taps the Text in Row's row), and after each step prints
 * the screen (its texts, the pages its web views loaded, any intent handed to another app, which for the camera
 * app's image capture it then answers with a photo) and writes target/screens/NN-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Numbers the screenshots in the order the steps ran.
     */
    private int mStep;

    @Test
    public void start() throws Exception {
        AppHost.pointAppAtStubServer();
        // These are written before the -Dsettings entries, so an entry for the same file and key
        // is written after them.
        AppHost.putSetting("global", "ActiveAppId", "101");
        AppHost.putSetting("global", "OnboardingComplete", "true");
        for (String setting : System.getProperty("settings", "").split(",")) {
            if (!setting.isEmpty()) {
                // An entry needs an '=' with a '.' before it. "app_101.TrackScheduleEnabled=true"
                // gives file "app_101", key "TrackScheduleEnabled" and value "true". Values cannot
                // hold ',' because the list is split on it.
                String[] fileKey = setting.substring(0, setting.indexOf('=')).split("\\.", 2);
                AppHost.putSetting(fileKey[0], fileKey[1], setting.substring(setting.indexOf('=') + 1));
            }
        }
        AppHost.start(AppHost.launcher());
        show("launch", AppHost.follow());
        String deepLink = System.getProperty("deeplink", "");
        if (!deepLink.isEmpty()) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            // A link the app doesn't handle itself is not started. It is only shown as the intent
            // handed to another app.
            show("deep link " + deepLink, AppHost.ownComponent(view) == null ? view : start(view));
        }
        // The checks run in order, so a tap text that contains '=' is always treated as typing. An
        // empty property gives one empty entry, which is skipped.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.equals("@back")) {
                AppHost.back();
                Intent external = AppHost.follow();
                // With no activity left there is nothing to draw, so the run stops here.
                if (AppHost.current() == null) {
                    System.out.println("== back -> the app closed");
                    return;
                }
                show("back", external);
            } else if (tap.equals("@allow") || tap.equals("@deny")) {
                boolean asked = AppHost.answerPermissions(tap.equals("@allow"));
                show(tap.substring(1) + " the permissions" + (asked ? "" : ": none were asked for"), AppHost.follow());
            } else if (tap.contains("=")) {
                String hint = tap.substring(0, tap.indexOf('='));
                boolean typed = AppHost.type(hint, tap.substring(tap.indexOf('=') + 1));
                show("type into \"" + hint + "\"" + (typed ? "" : ": no such field"), AppHost.follow());
            } else if (!tap.isEmpty()) {
                show("tap \"" + tap + "\"" + (AppHost.tap(tap) ? "" : ": no such view"), AppHost.follow());
            }
        }
    }

    private static Intent start(Intent intent) {
        AppHost.start(intent);
        return AppHost.follow();
    }

    private void show(String step, Intent external) throws Exception {
        // Never null here: the @back branch returns before calling show when the app has closed.
        Activity activity = AppHost.current();
        // the screen's frame is drawn first, as a device draws it (a menu slides open while it is drawn)
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Pads the step to two digits, so step 3 on LandingActivity writes 03-LandingActivity.png.
        File file = new File("target/screens", String.format("%02d-%s.png", mStep++, activity.getClass().getSimpleName()));
        // FileOutputStream does not create missing directories.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + step + " -> " + activity.getClass().getName());
        for (String text : AppHost.visibleTexts(activity)) {
            System.out.println("   " + text);
        }
        for (String page : AppHost.webPages(activity)) {
            System.out.println("   web page: " + page);
        }
        if (external != null) {
            System.out.println("   intent to another app: " + external.getAction() + " " + external.getData());
        }
        // Answering the camera counts as one more step, with its own screenshot number.
        if (external != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(external.getAction())) {
            AppHost.answerCamera(external);
            show("the camera app answers with a photo", AppHost.follow());
        }
    }
}
