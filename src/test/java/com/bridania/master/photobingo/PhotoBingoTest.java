/*
 * Runs photo bingo end to end against the stub server, reaching it from the landing screen and
 * reading the nine tiles through their text views tagged "title". openBoard picks the official
 * card when the landing page offers it, waits for the server's cards and then for the first tile
 * to fill. Card state is checked through PhotoBingoPreferences keys defined on PhotoBingoFragment.
 * The tests cover the official prompts, a tile photo taken through the camera intent, completing a
 * board with storage permission denied and then granted, a save that ends after the board is
 * removed, and restoring a saved card.
 */
package com.bridania.master.photobingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bridania.master.AppHost;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.preferences.PhotoBingoPreferences;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class PhotoBingoTest {

    /**
     * Tile view ids in board order; index 0 is position 1.
     */
    private static final int[] TILES = {R.id.photo_pos1, R.id.photo_pos2, R.id.photo_pos3, R.id.photo_pos4,
            R.id.photo_pos5, R.id.photo_pos6, R.id.photo_pos7, R.id.photo_pos8, R.id.photo_pos9};
    /**
     * Prompts the official card is expected to supply, in tile order.
     */
    private static final List<String> OFFICIAL = Arrays.asList("Main stage crowd", "Your festival wristband",
            "Food truck queue", "Sunset over the site", "A selfie with your crew", "Someone in fancy dress",
            "The Ferris wheel", "A new friend", "Face paint");

    private PhotoBingoPreferences mPrefs;

    @Before
    public void pointAtServer() throws Exception {
        // The stub server and the active app are set up before the preferences are fetched, so
        // mPrefs belongs to app 101.
        AppHost.pointAppAtStubServer();
        AppHost.putSetting("global", "ActiveAppId", "101");
        mPrefs = PreferencesFactory.getActivePhotoBingoPreferences();
    }

    /**
     * Opens photo bingo from the landing screen and, when it shows the landing page, picks the
     * official card once the cards are in.
     */
    private Activity openBoard() {
        AppHost.start(LandingActivity.createIntent(AppHost.app()));
        AppHost.tap("Photo Bingo");
        AppHost.follow();
        // tap returns whether the button was found. The first tap may come before the cards
        // arrive, so the code waits for the official cards and then taps again.
        if (AppHost.tap("Use the Official Card")) {
            assertTrue(AppHost.runUntil(() -> PhotoBingoClient.getOfficialCards(true) != null, 5000));
            AppHost.tap("Use the Official Card");
        }
        // This wait is not asserted, so after 3 seconds the board is returned even if the first
        // tile is still empty, and the callers' asserts catch that.
        AppHost.runUntil(() -> !tileText(0).isEmpty(), 3000);
        return AppHost.current();
    }

    private static String tileText(int tile) {
        // Throws if a tile has no view tagged "title".
        return ((TextView) AppHost.current().findViewById(TILES[tile]).findViewWithTag("title")).getText().toString();
    }

    private static List<String> tileTexts() {
        String[] texts = new String[TILES.length];
        for (int i = 0; i < TILES.length; i++) {
            texts[i] = tileText(i);
        }
        return Arrays.asList(texts);
    }

    @Test
    public void officialCardShowsTheServersPrompts() {
        openBoard();
        assertEquals(OFFICIAL, tileTexts());
        // Choosing the official card marks the card as saved in preferences.
        assertTrue(mPrefs.getBingoBoolean(PhotoBingoFragment.PREF_CARD_SAVED, false));
    }

    @Test
    public void photoTakenForATileIsKeptAndShown() {
        Activity board = openBoard();
        board.findViewById(R.id.photo_pos1).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Main stage crowd", ((TextView) prompt.findViewById(R.id.photo_bingo_prompt)).getText().toString());
        // Agreeing on the prompt dialog opens the camera.
        prompt.findViewById(R.id.photo_bingo_retake_btn_yes).performClick();

        Intent capture = AppHost.follow();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // answerCamera supplies the picture, and the next follow returns to the board.
        AppHost.answerCamera(capture);
        AppHost.follow();
        assertEquals(board, AppHost.current());

        // The photo's path is stored under tile 1's key and the file exists, and the tile's title
        // text is blanked once a photo is shown.
        String path = mPrefs.getBingoString(PhotoBingoFragment.PREF_CARD_PHT_1, null);
        assertTrue(new File(path).exists());
        assertEquals("", tileText(0));

        board.findViewById(R.id.photo_pos1).performClick();
        // Tapping the tile again still shows its prompt.
        assertEquals("Main stage crowd", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.photo_bingo_prompt))
                .getText().toString());
    }

    @Test
    public void completedBoardIsSavedAndANewBoardStartsFresh() throws Exception {
        Activity board = openBoard();
        File photo = File.createTempFile("photo", ".jpg");
        // Gives tile 1 a photo file directly rather than through the camera.
        mPrefs.putBingoString(PhotoBingoFragment.PREF_CARD_PHT_1, photo.getPath());

        board.findViewById(R.id.complete_btn).performClick();
        // answerPermissions returns true when a request was pending. Refusing shows the denied
        // toast and inserts nothing into the media store.
        assertTrue(AppHost.answerPermissions(false));
        assertEquals(board.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(board.getContentResolver()).getInsertStatements().isEmpty());

        // asked again at the next Complete, as a device asks after a denial
        board.findViewById(R.id.complete_btn).performClick();
        // After the grant the save runs in the background, so the test waits for the saved dialog
        // to appear.
        assertTrue(AppHost.answerPermissions(true));
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.photo_bingo_saved_btn_yes) != null, 5000));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(board.getContentResolver()).getInsertStatements().get(0).getUri());

        ShadowDialog.getLatestDialog().findViewById(R.id.photo_bingo_saved_btn_yes).performClick();
        // runUntil with a condition that is always false just lets queued work run for the given
        // time.
        AppHost.runUntil(() -> false, 300);
        // Confirming clears the saved flag, the landing page offers the official card again, and
        // the fresh card has no tile 1 photo but the same prompts.
        assertFalse(mPrefs.getBingoBoolean(PhotoBingoFragment.PREF_CARD_SAVED, false));
        assertTrue(AppHost.tap("Use the Official Card"));
        AppHost.runUntil(() -> false, 500);
        assertNull(mPrefs.getBingoString(PhotoBingoFragment.PREF_CARD_PHT_1, null));
        assertEquals(OFFICIAL, tileTexts());
    }

    @Test
    public void aSaveEndingAfterTheBoardIsGoneShowsNothing() {
        Activity board = openBoard();
        // Granting up front lets Complete start the save at once, with no permission request.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        board.findViewById(R.id.complete_btn).performClick();
        // the user leaves the board while the card is saved
        FragmentManager fragments = ((FragmentActivity) board).getSupportFragmentManager();
        fragments.beginTransaction().remove(fragments.findFragmentById(R.id.container)).commitNow();
        // Waits for the save task on the AsyncTask pool to finish, then drains the looper so its
        // result is delivered. No dialog may appear once the board is gone.
        assertTrue(AppHost.runUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0, 5000));
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void savedBoardIsRestoredOnTheNextStart() {
        // Preloads a saved card with prompts "Prompt 1" to "Prompt 9", so the board must show
        // these stored prompts rather than the official ones.
        mPrefs.putBingoBoolean(PhotoBingoFragment.PREF_CARD_SAVED, true);
        String[] keys = {PhotoBingoFragment.PREF_CARD_TXT_1, PhotoBingoFragment.PREF_CARD_TXT_2,
                PhotoBingoFragment.PREF_CARD_TXT_3, PhotoBingoFragment.PREF_CARD_TXT_4, PhotoBingoFragment.PREF_CARD_TXT_5,
                PhotoBingoFragment.PREF_CARD_TXT_6, PhotoBingoFragment.PREF_CARD_TXT_7, PhotoBingoFragment.PREF_CARD_TXT_8,
                PhotoBingoFragment.PREF_CARD_TXT_9};
        for (int i = 0; i < keys.length; i++) {
            mPrefs.putBingoString(keys[i], "Prompt " + (i + 1));
        }
        openBoard();
        assertEquals(Arrays.asList("Prompt 1", "Prompt 2", "Prompt 3", "Prompt 4", "Prompt 5", "Prompt 6", "Prompt 7",
                "Prompt 8", "Prompt 9"), tileTexts());
    }
}
