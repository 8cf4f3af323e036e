package com.bridania.master.lineup.event;

import android.app.Activity;
import android.view.View;

import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.util.Utils;

/**
 * A separator before the first event of each festival day, naming the day.
 */
public class EventDaySeparatorFactory implements SeparatorAdapter.SeparatorFactory<EventCellData> {

    private final Activity mActivity;

    public EventDaySeparatorFactory(Activity activity) {
        mActivity = activity;
    }

    /**
     * The festival day of the event (nights can run past midnight), or its date when it is in no
     * day.
     */
    private static String dayOf(EventCellData event) {
        // The start time is passed as both bounds, so the day is chosen by the start alone.
        ScheduleDay day = ScheduleDay.getScheduleDayForEvent(event.getStartTime(), event.getStartTime());
        if (day != null) {
            return day.getName();
        }
        // Fallback label of weekday and date. Events outside every schedule day group by this
        // label.
        return Utils.getDayOfWeek(event.getStartTime()) + ", " + Utils.getDateFormat(event.getStartTime());
    }

    @Override
    public boolean needsSeparator(EventCellData before, EventCellData current) {
        // Sections are compared by label, so two days with the same name fall into one section.
        return before == null || !dayOf(before).equals(dayOf(current));
    }

    @Override
    public View makeSeparator(EventCellData current, View convertView) {
        return Separators.make(mActivity, dayOf(current), true);
    }
}
