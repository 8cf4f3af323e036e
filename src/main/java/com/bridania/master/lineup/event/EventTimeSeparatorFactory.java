/*
 * Puts a time heading above each run of events that share a start time. The time is formatted in
 * 24-hour or AM/PM style according to the global preference, which is read each time a separator
 * is made.
 */
package com.bridania.master.lineup.event;

import android.app.Activity;
import android.view.View;

import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.EventCellData;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

/**
 * A separator before the first event of each start time.
 */
public class EventTimeSeparatorFactory implements SeparatorAdapter.SeparatorFactory<EventCellData> {

    private final Activity mActivity;

    public EventTimeSeparatorFactory(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean needsSeparator(EventCellData before, EventCellData current) {
        // Compares the exact start values, so two events with different raw values get separate
        // headings even if they show the same time. The list must be sorted by start time for each
        // time to appear only once.
        return before == null || before.getStartTime() != current.getStartTime();
    }

    @Override
    public View makeSeparator(EventCellData current, View convertView) {
        long start = current.getStartTime();
        String time = PreferencesFactory.getGlobalPreferences().is24HourTimeEnabled() ? Utils.getHhMm(start) : Utils.getHhMmXM(start);
        return Separators.make(mActivity, time, false);
    }
}
