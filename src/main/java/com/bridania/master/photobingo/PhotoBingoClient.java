package com.bridania.master.photobingo;

import android.app.Activity;
import android.util.Log;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.preferences.PhotoBingoPreferences;
import com.bridania.master.preferences.PreferencesFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

/**
 * The photo bingo prompts of the content server, kept in the photo bingo preferences: the official
 * card (eight or nine prompts and its centre prompt) and the pool generated cards draw from. A centre
 * prompt is the text "null" when the card has none; the lists are null until a fetch has succeeded.
 */
public class PhotoBingoClient {

    private static final String TAG = "PhotoBingoClient";
    private static final String PREF_CARDS = "BINGO_CARDS";

    /**
     * Fetches the prompts in the background; a failed fetch keeps the ones fetched before.
     */
    public static void retrievePhotoBingo(Activity activity) {
        // The result goes to these preferences even if the active app changes before it arrives.
        PhotoBingoPreferences prefs = PreferencesFactory.getActivePhotoBingoPreferences();
        FestApiClient.getInstance().getService().getPhotoBingo(FestApiClient.contentUrl("photobingo"), prefs.getAppId())
                .subscribeOn(Schedulers.io())
                .subscribe(cards -> prefs.putBingoString(PREF_CARDS, cards),
                        error -> Log.w(TAG, "could not fetch the photo bingo cards", error));
    }

    public static String getOfficialCenterCard() {
        return getCenterCard("OfficialCenterCard");
    }

    public static String getRandomCenterCard() {
        return getCenterCard("RandomCenterCard");
    }

    /**
     * The official prompts in the server's order, eight with a centre prompt, else nine.
     */
    public static List<String> getOfficialCards(boolean center) {
        List<String> cards = getCards("OfficialCards");
        // A view over a fresh list. Fewer than 8 or 9 stored prompts make subList throw. With a
        // centre prompt the card is prompts 0 to 7.
        return cards == null ? null : cards.subList(0, center ? 8 : 9);
    }

    /**
     * Eight or nine prompts drawn at random from the pool.
     */
    public static List<String> getRandomCards(boolean center) {
        List<String> cards = getCards("RandomCards");
        if (cards == null) {
            return null;
        }
        // Shuffles the fresh copy from getCards, so the stored order never changes and each call
        // draws anew.
        Collections.shuffle(cards);
        return cards.subList(0, center ? 8 : 9);
    }

    private static String getCenterCard(String key) {
        JSONObject cards = getStoredCards();
        // "null" both when nothing is stored and when the key is missing.
        return cards == null ? "null" : cards.optString(key, "null");
    }

    private static List<String> getCards(String key) {
        JSONObject cards = getStoredCards();
        JSONArray array = cards == null ? null : cards.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Non-string elements come back as text, so 5 becomes "5".
            list.add(array.optString(i));
        }
        return list;
    }

    private static JSONObject getStoredCards() {
        String cards = PreferencesFactory.getActivePhotoBingoPreferences().getBingoString(PREF_CARDS, null);
        try {
            return cards == null ? null : new JSONObject(cards);
        } catch (JSONException e) {
            Log.w(TAG, "stored photo bingo cards unreadable", e);
            return null;
        }
    }
}
