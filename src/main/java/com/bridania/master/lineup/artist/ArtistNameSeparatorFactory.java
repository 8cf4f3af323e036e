/*
 * Groups an alphabetical artist list under letter headings. The separator adapter asks
 * needsSeparator for each pair of neighbouring rows, and a heading is made before the first row
 * and wherever the first character of the trimmed name changes.
 */
package com.bridania.master.lineup.artist;

import android.app.Activity;
import android.view.View;

import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.lineup.event.Separators;
import com.bridania.master.model.Artist;

import java.util.Locale;

/**
 * A separator before the first artist of each initial letter.
 */
public class ArtistNameSeparatorFactory implements SeparatorAdapter.SeparatorFactory<Artist> {

    private final Activity mActivity;

    public ArtistNameSeparatorFactory(Activity activity) {
        mActivity = activity;
    }

    /**
     * A null, empty or blank name maps to "#"; otherwise the first character is upper-cased in the
     * device locale, so "  ava" and "Ava" share the heading "A".
     */
    private static String initialOf(Artist artist) {
        String name = artist.getName() == null ? "" : artist.getName().trim();
        return name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    @Override
    public boolean needsSeparator(Artist before, Artist current) {
        return before == null || !initialOf(before).equals(initialOf(current));
    }

    @Override
    public View makeSeparator(Artist current, View convertView) {
        return Separators.make(mActivity, initialOf(current), false);
    }
}
