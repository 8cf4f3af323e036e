/*
 * A ListView adapter that draws one row per EventCellData in an EventsDataSet. Rows are recycled
 * through a tagged ViewHolder. Each bind sets the title, the stage, a date-and-time line and the
 * participants, plus a tickets button, an attending button and a ticket-status alert. Each of
 * these is shown or hidden based on the event's data and on whether its start time has passed.
 * Both buttons log an analytics event and then open WebActivity with a title and a URL. Tapping a
 * row looks up the event's artist id and hands both ids to the listener, if one is set.
 */
package com.bridania.master.lineup.event;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class TourEventsAdapter extends BaseAdapter {
    /**
     * Receives the tapped event's id together with the artist id looked up for that event.
     */
    public interface OnEventClickListener {
        void onEventItemClicked(long eventId, long artistId);
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated and kept in the row's
     * tag so recycled rows skip findViewById.
     */
    static final class ViewHolder {
        public TextView name;
        public TextView stage;
        public TextView startTime;
        public TextView ticketStatus;
        public FestButton getTicketsButton;
        public FestButton attendingButton;
        public TextView alert;
        public TextView participants;

        public LinearLayout stageLayout;
        public LinearLayout participantsLayout;
        public LinearLayout alertLayout;

        public ViewHolder(View view) {
            name = view.findViewById(R.id.event_list_item_name);
            stage = view.findViewById(R.id.event_list_item_stage);
            startTime = view.findViewById(R.id.event_list_item_start_time);
            ticketStatus = view.findViewById(R.id.event_list_item_ticket_status);
            getTicketsButton = view.findViewById(R.id.event_list_item_get_tickets);
            attendingButton = view.findViewById(R.id.event_list_item_attending);
            alert = view.findViewById(R.id.event_list_item_alert);
            participants = view.findViewById(R.id.event_list_item_participants);

            stageLayout = view.findViewById(R.id.stage_layout);
            participantsLayout = view.findViewById(R.id.participants_layout);
            alertLayout = view.findViewById(R.id.alert_layout);
        }
    }

    private EventsDataSet dataSet;
    private OnEventClickListener clickListener;

    public TourEventsAdapter(EventsDataSet dataSet, OnEventClickListener onEventClickListener) {
        super();

        this.dataSet = dataSet;
        this.clickListener = onEventClickListener;
    }

    @Override
    public int getCount() {
        return dataSet.eventCellData.size();
    }

    @Override
    public EventCellData getItem(int position) {
        return dataSet.eventCellData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getEventId();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final EventCellData event = dataSet.eventCellData.get(position);
        ViewHolder holder;

        // A null view means a fresh row must be inflated and tagged; otherwise the holder is taken
        // from the recycled row's tag. Because rows are reused, every section below sets its
        // visibility in both branches so that no state from the previous event remains.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            view = inflater.inflate(R.layout.tour_event_list_item, viewGroup, false);

            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.name.setText(event.getEventTitle());

        String stage = event.getStageName();
        if (stage != null && !stage.isEmpty()) {
            holder.stage.setText(stage);
            holder.stage.setVisibility(View.VISIBLE);
        } else {
            holder.stage.setVisibility(View.GONE);
        }

        // Builds a line such as the abbreviated weekday, a comma, the date and a middle dot, then
        // the time. The 12-hour form is lowercased. When TBD events are enabled, "TBD" replaces
        // the time for every row.
        String startTimeText = Utils.getAbbrDayOfWeek(event.getStartTime()) + ", "
            + Utils.getDateFormat(event.getStartTime()) + " \u00b7 ";
        if (!PreferencesFactory.getGlobalPreferences().is24HourTimeEnabled()) {
            startTimeText += PreferencesFactory.getActiveAppPreferences().isTbdEventsEnabled() ? "TBD" : Utils.getHhMmXMNoSpace(event.getStartTime()).toLowerCase();
        } else {
            startTimeText += PreferencesFactory.getActiveAppPreferences().isTbdEventsEnabled() ? "TBD" : Utils.getHhMm(event.getStartTime());
        }
        holder.startTime.setText(startTimeText);

        // Participants appear only when the map was filled, holds this event and the setting is
        // on. A single participant is hidden, since that is just the event's own artist.
        if (dataSet.participantsMap != null
            && dataSet.participantsMap.containsKey(event.getEventId())
            && PreferencesFactory.getActiveAppPreferences().getShowAssociatedPerformers()) {
            List<Artist> participants = dataSet.participantsMap.get(event.getEventId());
            if (participants.size() > 1) {
                holder.participantsLayout.setVisibility(View.VISIBLE);
                holder.participants.setText(joinArtistNames(participants));
            } else {
                holder.participantsLayout.setVisibility(View.GONE);
            }
        } else {
            holder.participantsLayout.setVisibility(View.GONE);
        }

        // The tickets button is hidden once the event has started, or when the URL is null or one
        // character or shorter. The listener is set again on each bind, so it captures this row's
        // event rather than a recycled one.
        if (hasEventHappened(event.getStartTime()) || event.getTicketingUrl() == null || event.getTicketingUrl().length() <= 1) {
            holder.getTicketsButton.setVisibility(View.GONE);
        } else {
            holder.getTicketsButton.setVisibility(View.VISIBLE);
            holder.getTicketsButton.setTag(event.getTicketingUrl());

            holder.getTicketsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = ContextHelper.getApplicationContext().getResources().getString(R.string.get_tickets_text);
                    final Bundle bundle = new Bundle();
                    bundle.putString(view.getContext().getString(R.string.analytics_param_key_category), view.getContext().getString(R.string.analytics_param_value_event));
                    bundle.putString(view.getContext().getString(R.string.analytics_param_key_name), event.getEventTitle());
                    String analyticsEvent = view.getContext().getString(R.string.analytics_event_buytickets);
                    AnalyticsManagerVersion4.trackEvent(view.getContext(), analyticsEvent, bundle);

                    Intent webIntent = new Intent(view.getContext().getApplicationContext(), WebActivity.class);
                    webIntent.putExtra("title_string", title);
                    webIntent.putExtra("webview_url", event.getTicketingUrl());
                    view.getContext().startActivity(webIntent);
                }
            });
        }

        // The attending button needs a non-empty registration URL and an event that has not
        // started yet.
        if (!TextUtils.isEmpty(event.getRegistrationUrl()) && !hasEventHappened(event.getStartTime())) {
            holder.attendingButton.setVisibility(View.VISIBLE);
            holder.attendingButton.setTag(event.getRegistrationUrl());

            holder.attendingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Bundle bundle = new Bundle();
                    bundle.putString(view.getContext().getString(R.string.analytics_param_key_category), view.getContext().getString(R.string.analytics_param_value_event));
                    bundle.putString(view.getContext().getString(R.string.analytics_param_key_name), event.getEventTitle());
                    final String analyticsEvent = view.getContext().getString(R.string.analytics_event_attending);
                    AnalyticsManagerVersion4.trackEvent(view.getContext(), analyticsEvent, bundle);

                    String title = ContextHelper.getApplicationContext().getResources().getString(R.string.tour_event_attending);

                    Intent webIntent = new Intent(view.getContext().getApplicationContext(), WebActivity.class);
                    webIntent.putExtra("title_string", title);
                    webIntent.putExtra("webview_url", event.getRegistrationUrl());
                    view.getContext().startActivity(webIntent);
                }
            });
        } else {
            holder.attendingButton.setVisibility(View.GONE);
        }

        // The alert shows the ticket status text only for events that have not started and have a
        // non-empty status.
        if (hasEventHappened(event.getStartTime()) || event.getTicketStatus() == null || event.getTicketStatus().isEmpty()) {
            holder.alertLayout.setVisibility(View.GONE);
        } else {
            holder.alertLayout.setVisibility(View.VISIBLE);
            holder.alert.setText(event.getTicketStatus());
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The artist id is queried on the main thread at tap time. With no listener set,
                // the tap does nothing beyond this lookup.
                long artistId = ModelQueries.getArtistIdFromEvent(DatabaseFactory.getAppDatabase(), event.getEventId());

                if (clickListener != null) {
                    clickListener.onEventItemClicked(event.getEventId(), artistId);
                }
            }
        });

        return view;
    }

    /**
     * Compares the user's current time, converted to festival time, with the start time. An event
     * starting exactly now still counts as not happened.
     */
    public boolean hasEventHappened(long startTime) {
        return TimeUtils.getCurrentUserTimeAsFestivalTime() > startTime;
    }

    /**
     * Joins names with ", " and adds no separator after the last one, e.g. ["A", "B", "C"] gives
     * "A, B, C"; an empty list gives "".
     */
    private static String joinArtistNames(List<Artist> participants) {
        String result = "";

        final int size = participants.size();
        for (int i = 0; i < size; i++) {
            result += participants.get(i).getName();
            if (i < size - 1) {
                result += ", ";
            }
        }

        return result;
    }

}
