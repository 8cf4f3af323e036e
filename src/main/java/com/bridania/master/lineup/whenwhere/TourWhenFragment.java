package com.bridania.master.lineup.whenwhere;

/**
 * The tour's schedule by date (the schedule deep link of a tour build), with the arguments
 * event_type_filter_ids and hide_filter_spinner.
 */
public class TourWhenFragment extends WhenFragment {
}
