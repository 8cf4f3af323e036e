/*
 * Binds a list of tour events into RecyclerView cards. Each card shows a title, an optional stage,
 * a formatted start time, a participant summary when an event has two or more artists, and ticket,
 * attending and alert views that hide once the event has started. An EventsDataSet supplies the
 * data: its eventCellData list drives row count and positions, and its participantsMap is keyed by
 * event id. The ticket and attending buttons open WebActivity with a title and a URL. Tapping a
 * card looks up the event's artist id in the app database and passes both ids to the listener
 * given to the constructor.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.web.WebActivity;

import java.util.List;

public class TourEventsRecyclerAdapter extends RecyclerView.Adapter<TourEventsRecyclerAdapter.EventViewHolder> {

    /**
     * Used only by formatParticipants to resolve the "more" string; the click handlers use the
     * clicked view's context instead.
     */
    private Context mContext;
    /**
     * eventCellData is read without null checks by getItemCount and onBindViewHolder, so it must
     * be non-null; participantsMap may be null, which simply hides every participant line.
     */
    private EventsDataSet mDataSet;
    /**
     * May be null; a card tap then still runs the database lookup but delivers nothing.
     */
    private OnEventClickListener mClickListener;

    public interface OnEventClickListener {
        /**
         * Receives the tapped event's id and the artist id resolved from the database for that
         * event at click time.
         */
        void onEventItemClicked(long eventId, long artistId);
    }

    /**
     * Holds the views of one inflated tour_event_list_item, so binding a recycled card does not
     * repeat the findViewById calls.
     */
    public static class EventViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public TextView name;
        public TextView stage;
        public TextView startTime;
        public TextView ticketStatus;
        public FestButton attendingButton;
        public FestButton getTickets;
        public TextView alert;
        public TextView participants;
        public LinearLayout stageLayout;
        public LinearLayout participantsLayout;
        public LinearLayout alertLayout;

        public EventViewHolder(View v) {
            super(v);
            this.itemLayout = v.findViewById(R.id.item_layout);
            this.name = v.findViewById(R.id.event_list_item_name);
            this.stage = v.findViewById(R.id.event_list_item_stage);
            this.startTime = v.findViewById(R.id.event_list_item_start_time);
            this.ticketStatus = v.findViewById(R.id.event_list_item_ticket_status);
            this.attendingButton = v.findViewById(R.id.event_list_item_attending);
            this.getTickets = v.findViewById(R.id.event_list_item_get_tickets);
            this.alert = v.findViewById(R.id.event_list_item_alert);
            this.participants = v.findViewById(R.id.event_list_item_participants);
            this.stageLayout = v.findViewById(R.id.stage_layout);
            this.participantsLayout = v.findViewById(R.id.participants_layout);
            this.alertLayout = v.findViewById(R.id.alert_layout);
        }
    }

    public TourEventsRecyclerAdapter(Context context, EventsDataSet dataSet, OnEventClickListener listener) {
        mContext = context;
        mDataSet = dataSet;
        this.mClickListener = listener;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tour_event_list_item, parent, false);
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        // position indexes eventCellData directly, so the list must only change together with a
        // matching notify call on this adapter.
        final EventCellData event = mDataSet.eventCellData.get(position);
        holder.name.setText(event.getEventTitle());

        // Event Stage
        String locationName = event.getStageName();
        // A null or empty stage name sets the view to GONE rather than clearing its text, because
        // a recycled holder otherwise keeps the previous card's visibility.
        if (locationName != null && !locationName.isEmpty()) {
            holder.stage.setText(locationName);
            holder.stage.setVisibility(View.VISIBLE);
        } else {
            holder.stage.setVisibility(View.GONE);
        }

        // Event Start Time
        String startTime = Utils.getAbbrDayOfWeek(event.getStartTime()) + ", " +
                Utils.getDateFormat(event.getStartTime()) + " · ";
        // Both clock modes handle TBD the same way: the day and date prefix is kept and only the
        // time of day becomes "TBD". Otherwise the 12-hour form is lowercased and the 24-hour form
        // is used as returned.
        if (!PreferencesFactory.getGlobalPreferences().is24HourTimeEnabled()) {
            if (PreferencesFactory.getActiveAppPreferences().isTbdEventsEnabled()) {
                startTime = startTime + "TBD";
            } else {
                startTime = startTime + Utils.getHhMmXMNoSpace(event.getStartTime()).toLowerCase();
            }
        } else {
            if (PreferencesFactory.getActiveAppPreferences().isTbdEventsEnabled()) {
                startTime = startTime + "TBD";
            } else {
                startTime = startTime + Utils.getHhMm(event.getStartTime());
            }
        }
        holder.startTime.setText(startTime);

        // Participants
        if (mDataSet.participantsMap != null && mDataSet.participantsMap.containsKey(event.getEventId())) {
            List<Artist> participantList = mDataSet.participantsMap.get(event.getEventId());
            // A single-artist event shows no participant line; only two or more artists do, listed
            // by formatParticipants.
            if (participantList.size() > 1) {
                holder.participantsLayout.setVisibility(View.VISIBLE);
                holder.participants.setText(formatParticipants(participantList));
            } else {
                holder.participantsLayout.setVisibility(View.GONE);
            }
        } else {
            holder.participantsLayout.setVisibility(View.GONE);
        }

        // Ticketing Button
        if (!hasEventHappened(event.getStartTime()) && event.isPaidEvent() && event.getTicketingUrl() != null && event.getTicketingUrl().length() > 1) {
            // Reached only for a paid event that has not started and whose ticketing URL is longer
            // than one character.
            holder.getTickets.setVisibility(View.VISIBLE);
            holder.getTickets.setTag(event.getTicketingUrl());
            // The listener is replaced on every bind, so a recycled button opens the URL of the
            // event now bound rather than the one it showed before.
            holder.getTickets.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String buyTicketsString = ContextHelper.getApplicationContext().getResources().getString(R.string.get_tickets_text);

                    // An analytics event with category and event title is logged before the web
                    // page is launched.
                    Bundle bundle = new Bundle();
                    bundle.putString(v.getContext().getString(R.string.analytics_param_key_category), v.getContext().getString(R.string.analytics_param_value_event));
                    bundle.putString(v.getContext().getString(R.string.analytics_param_key_name), event.getEventTitle());
                    String analyticsEvent = v.getContext().getString(R.string.analytics_event_buytickets);
                    AnalyticsManagerVersion4.trackEvent(v.getContext(), analyticsEvent, bundle);

                    // The intent is built with the application context but started from the view's
                    // context. The extras "title_string" and "webview_url" carry the page title
                    // and the event's URL.
                    Intent webViewIntent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                    webViewIntent.putExtra("title_string", buyTicketsString);
                    webViewIntent.putExtra("webview_url", event.getTicketingUrl());
                    v.getContext().startActivity(webViewIntent);
                }
            });
        } else {
            holder.getTickets.setVisibility(View.GONE);
        }

        // Attending Button
        if (!TextUtils.isEmpty(event.getRegistrationUrl()) && !hasEventHappened(event.getStartTime())) {
            holder.attendingButton.setVisibility(View.VISIBLE);
            holder.attendingButton.setTag(event.getRegistrationUrl());
            holder.attendingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String attendingString = ContextHelper.getApplicationContext().getResources().getString(R.string.tour_event_attending);

                    Intent webViewIntent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                    webViewIntent.putExtra("title_string", attendingString);
                    webViewIntent.putExtra("webview_url", event.getRegistrationUrl());
                    v.getContext().startActivity(webViewIntent);
                }
            });
        } else {
            holder.attendingButton.setVisibility(View.GONE);
        }

        // The alert row repeats the ticket status text, but only for events that have not started.
        if (!hasEventHappened(event.getStartTime()) && event.getTicketStatus() != null && !event.getTicketStatus().isEmpty()) {
            holder.alertLayout.setVisibility(View.VISIBLE);
            holder.alert.setText(event.getTicketStatus());
        } else {
            holder.alertLayout.setVisibility(View.GONE);
        }

        // Handle click
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long artistId = ModelQueries.getArtistIdFromEvent(DatabaseFactory.getAppDatabase(), event.getEventId());
                if (mClickListener != null) {
                    mClickListener.onEventItemClicked(event.getEventId(), artistId);
                }
            }
        });
    }

    /**
     * Strictly greater, so an event starting exactly now still counts as upcoming. The comparison
     * assumes the start time uses the same time base as TimeUtils' festival time.
     */
    public boolean hasEventHappened(long eventStartTime) {
        // Check that current user time is greater than the event's start
        return TimeUtils.getCurrentUserTimeAsFestivalTime() > eventStartTime;
    }

    @Override
    public int getItemCount() {
        return mDataSet.eventCellData.size();
    }

    /**
     * Joins up to three names with commas and appends a count of the rest. With five artists A to
     * E the result is "A, B, C + 2 " followed by the "more" string. With two artists it is "A, B",
     * and an empty list gives an empty string.
     */
    private String formatParticipants(List<Artist> participants) {
        String result = "";

        int displayMax = 3;
        if (participants.size() <= displayMax)
            displayMax = participants.size();

        int numExtra = participants.size() - displayMax;
        for (int i = 0; i < displayMax; i++) {
            result = result + participants.get(i).getName();
            if (i < displayMax - 1) {
                result = result + ", ";
            }
        }

        if (numExtra > 0) {
            result = result + " + " + numExtra + " " + this.mContext.getString(R.string.more);
        }

        return result;
    }
}
