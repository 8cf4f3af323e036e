package com.bridania.master.photobingo;

import android.app.Activity;

import java.util.Collections;
import java.util.List;

/**
 * The photo bingo prompts. In this short form there are none yet: the photo bingo issue fetches
 * them from the content server.
 */
public class PhotoBingoClient {

    public static void retrievePhotoBingo(Activity activity) {
    }

    /**
     * The centre prompt, or the text "null" when the card has none.
     */
    public static String getOfficialCenterCard() {
        return "null";
    }

    public static String getRandomCenterCard() {
        return "null";
    }

    public static List<String> getOfficialCards(boolean center) {
        return Collections.emptyList();
    }

    public static List<String> getRandomCards(boolean center) {
        return Collections.emptyList();
    }
}
