/*
 * Feeds a day spinner: position 0 is an All days entry when enabled, then one entry per
 * ScheduleDay. Positions map to days by shifting by one when that entry exists, and getItem gives
 * null for All days. onDaySelected records the chosen position, which getSelectedDay turns back
 * into a day, and getPositionOnDate finds the position of the day holding a given time.
 */
package com.bridania.master.lineup.whenwhere;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.model.ScheduleDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The festival days of a day spinner, optionally led by "All days" (which has no ScheduleDay), and
 * the one the user picked.
 */
public class DaysAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final List<ScheduleDay> mDays;
    private boolean mHasAllDays = false;
    /**
     * A spinner position, so it counts the All days entry when there is one.
     */
    private int mSelected = 0;

    public DaysAdapter(Activity activity, List<ScheduleDay> days) {
        mActivity = activity;
        // A null list is treated as no days.
        mDays = days == null ? new ArrayList<ScheduleDay>() : days;
    }

    public void setHasAllDays(boolean hasAllDays) {
        mHasAllDays = hasAllDays;
        // Count and position mapping both change, so the spinner must redraw.
        notifyDataSetChanged();
    }

    public boolean hasAllDays() {
        return mHasAllDays;
    }

    public void onDaySelected(int position) {
        mSelected = position;
    }

    public ScheduleDay getSelectedDay() {
        // Null when All days is selected, or when the stored position no longer fits the list.
        return getItem(mSelected);
    }

    /**
     * The position of the day the date (festival time) falls in; the first position when it falls
     * in none. days are the days to look in, null for this adapter's.
     */
    public int getPositionOnDate(List<ScheduleDay> days, Calendar date) {
        List<ScheduleDay> lookIn = days == null ? mDays : days;
        // Day start and end are compared here in seconds, so the milliseconds are divided by 1000.
        long time = date.getTimeInMillis() / 1000;
        for (int i = 0; i < lookIn.size(); i++) {
            // Half-open range: a time equal to a day's end falls in the next day.
            if (lookIn.get(i).getStart() <= time && time < lookIn.get(i).getEnd()) {
                // Shifted past All days: with it on, the second day (i = 1) is position 2.
                return i + (mHasAllDays ? 1 : 0);
            }
        }
        // Position 0 is All days when enabled, else the first day.
        return 0;
    }

    @Override
    public int getCount() {
        return mDays.size() + (mHasAllDays ? 1 : 0);
    }

    @Override
    public ScheduleDay getItem(int position) {
        // With All days, position 0 gives index -1 and so null, and position 1 gives day 0.
        int index = mHasAllDays ? position - 1 : position;
        return index < 0 || index >= mDays.size() ? null : mDays.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = bind(position, convertView, parent, android.R.layout.simple_spinner_item);
        // Only the closed spinner's face gets the navigation bar text colour; dropdown rows keep
        // their layout's own.
        view.setTextColor(mActivity.getResources().getColor(R.color.nav_bar_text_color));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private TextView bind(int position, View convertView, ViewGroup parent, int layout) {
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(mActivity).inflate(layout, parent, false));
        ScheduleDay day = getItem(position);
        // A null day is the All days entry.
        view.setText(day == null ? mActivity.getString(R.string.all_days) : day.getName());
        return view;
    }
}
