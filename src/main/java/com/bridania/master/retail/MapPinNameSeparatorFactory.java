/*
 * Puts letter headers into an alphabetically sorted POI list. It compares each POI's initial with
 * the initial of the POI before it.
 */
package com.bridania.master.retail;

import android.app.Activity;
import android.view.View;

import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.lineup.event.Separators;
import com.bridania.master.model.POI;

import java.util.Locale;

/**
 * A separator before the first POI of each initial letter; a leading "the " is skipped, as the
 * POI lists sort.
 */
public class MapPinNameSeparatorFactory implements SeparatorAdapter.SeparatorFactory<POI> {

    private final Activity mActivity;

    public MapPinNameSeparatorFactory(Activity activity) {
        mActivity = activity;
    }

    private static String initialOf(POI poi) {
        // A null name counts as empty. It, and any blank name, fall under "#".
        String name = poi.getName() == null ? "" : poi.getName().trim();
        // The check ignores case in the default locale. "THE Deli " gives "D", but a bare "The"
        // trims to a name without the space and gives "T".
        if (name.toLowerCase(Locale.getDefault()).startsWith("the ")) {
            name = name.substring(4).trim();
        }
        return name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    @Override
    public boolean needsSeparator(POI before, POI current) {
        // before is null for the first row, so that row always gets a header.
        return before == null || !initialOf(before).equals(initialOf(current));
    }

    @Override
    public View makeSeparator(POI current, View convertView) {
        return Separators.make(mActivity, initialOf(current), false);
    }
}
