/*
 * Binds event rows for a list and rebuilds the row data from database queries. `mData` holds the
 * current list of `EventCellData`. Each `filter` overload replaces that list with events for a
 * stage and time window, optionally narrowed by event types and by the user's selected categories,
 * and then notifies observers. `getView` inflates or recycles a row, caches its `Holder` in a view
 * tag, and delegates all binding to the static `processHolder`. Row clicks go to an
 * `OnEventClickListener` if one is set, or else open the artist detail screen. `processHolder`
 * decides which parts of the row to show from the cell data and the app and global preferences.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class EventsAdapter extends LifeCycleAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = EventsAdapter.class.getSimpleName();
    /**
     * App database used for the category and cell-data queries in `filter`; the stage and time
     * queries fetch the app database from the factory again.
     */
    protected Database db;
    /**
     * A null set or a null list makes `getCount` return 0, but `getItem` and `getView` index the
     * list without that check.
     */
    protected EventsDataSet mData;
    /**
     * When true, each row name gets a 1-based position prefix.
     */
    protected boolean isOrdered = false;
    protected boolean hideSchedule = false;
    private OnEventClickListener eventClickListener;

    /**
     * `hideSchedule` becomes true exactly when the preferences turn schedule counts off.
     */
    public EventsAdapter(EventsDataSet data) {
        mData = data;
        db = DatabaseFactory.getAppDatabase();
        hideSchedule = !PreferencesFactory.getActiveAppPreferences().showScheduleCounts();
    }

    /**
     * Recomputes `hideSchedule` the same way `this(data)` already did, so its value does not
     * change.
     */
    public EventsAdapter(EventsDataSet data, boolean isOrdered) {
        this(data);
        this.isOrdered = isOrdered;
        hideSchedule = !PreferencesFactory.getActiveAppPreferences().showScheduleCounts();
    }

    /**
     * Counts are hidden only when the caller asks and the preferences also disable them; for
     * example, a caller passing true while counts are enabled still gets counts shown.
     */
    public EventsAdapter(EventsDataSet data, boolean isOrdered, boolean hideSchedule) {
        this(data, isOrdered);
        this.hideSchedule = hideSchedule && !PreferencesFactory.getActiveAppPreferences().showScheduleCounts();
    }

    public void setOnEventClickListener(OnEventClickListener listener) {
        eventClickListener = listener;
    }

    public EventsDataSet getData() {
        return mData;
    }

    public int getCount() {
        if (mData == null || mData.eventCellData == null) {
            return 0;
        } else {
            return mData.eventCellData.size();
        }
    }

    /**
     * No bounds check is made, so a position outside the list throws `IndexOutOfBoundsException`.
     */
    public EventCellData getItem(int position) {
        return mData.eventCellData.get(position);
    }


    /**
     * The row id is the event id, so ids follow events rather than positions.
     */
    public long getItemId(int position) {
        return getItem(position).getEventId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final EventCellData eventCellData = mData.eventCellData.get(position);

        final View rowView;
        final Context context = parent.getContext();
        final Holder holder;

        if (convertView == null) {
            // ===== Create a new Holder =====
            rowView = LayoutInflater.from(context).inflate(R.layout.event_list_item, parent, false);
            holder = new Holder(rowView);
            rowView.setTag(KEY_HOLDER, holder);
        } else {
            // ===== Recycle a Holder. Yum, carbs. =====
            rowView = convertView;
            // The recycled row carries the `Holder` stored under `KEY_HOLDER` when it was first
            // inflated.
            holder = (Holder) convertView.getTag(KEY_HOLDER);
        }

        // The keyed tag is read back by the click listener; the untagged slot also holds the id as
        // a `Long`.
        rowView.setTag(KEY_EVENT_ID, eventCellData.getEventId());
        rowView.setTag(Long.valueOf(eventCellData.getEventId()));

        EventsAdapter.processHolder(holder, eventCellData, parent.getContext(), hideSchedule);

        // The listener reads the id from the view tag at click time and resolves the artist from
        // the database before routing the click.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long eventId = (long) v.getTag(KEY_EVENT_ID);
                long artistId = ModelQueries.getArtistIdFromEvent(DatabaseFactory.getAppDatabase(), eventId);

                // A listener set through `setOnEventClickListener` replaces the default navigation
                // to the artist detail screen.
                if (eventClickListener != null) {
                    eventClickListener.onEventItemClicked(eventId, artistId);
                } else {
                    Intent intent = ArtistDetailActivity.createEventIntent(v.getContext(), artistId, eventId);
                    v.getContext().startActivity(intent);
                }
            }
        });

        // The name is read back after `processHolder` has set it to the plain title, so the prefix
        // never builds up on recycled rows; for example, position 2 titled "Headliner" shows "3.
        // Headliner".
        String text = holder.name.getText().toString();
        if (isOrdered) {
            text = (position + 1) + ". " + text;
        }

        holder.name.setText(text);

        return rowView;
    }


    /**
     * A null day means no lower bound (0); a null lastDay means no upper bound (Long.MAX_VALUE).
     */
    public void filter(long stageId, ScheduleDay day, ScheduleDay lastDay) {

        long startTime = 0;
        if (day == null) {
            startTime = 0;
        } else {
            startTime = day.getStart();
        }
        long endTime = Long.MAX_VALUE;
        if (lastDay == null) {
            endTime = Long.MAX_VALUE;
        } else {
            endTime = lastDay.getEnd();
        }
        List<Long> currentEvents = ModelQueries.getEventsByStageAndTime(DatabaseFactory.getAppDatabase(), stageId, startTime, endTime);
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            List<Long> categories = ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase());
            List<Long> currentCategoryEvents = ModelQueries.getAllCategorizedEvents(db, Utils.convertLongArrayListToString(categories));
            // The loop walks the original list and removes from a copy, so removals never shift
            // the indices being iterated.
            List<Long> newList = new ArrayList<>(currentEvents);
            for (int i = 0; i < currentEvents.size(); i++) {
                if (!currentCategoryEvents.contains(currentEvents.get(i))) {
                    // The argument is a `Long`, so this picks `remove(Object)` and removes by
                    // value, not by index.
                    newList.remove(currentEvents.get(i));
                }
            }
            currentEvents = newList;
        }
        // Ids are joined into one string because the cell-data query takes them in that form.
        String ids = Utils.convertLongArrayListToString(currentEvents);

        List<EventCellData> cellData = ModelQueries.createEventCellDataFromEventIds(db, ids);

        mData.eventCellData = cellData;
        notifyDataSetChanged();
    }

    /**
     * Works like the three-argument `filter`, but with `include` true only events of the given
     * types are kept, and with it false events of those types are dropped before the same category
     * pass.
     */
    public void filter(long stageId, ScheduleDay day, ScheduleDay lastDay, long[] eventTypeIds, boolean include) {

        long startTime = 0;
        if (day == null) {
            startTime = 0;
        } else {
            startTime = day.getStart();
        }
        long endTime = Long.MAX_VALUE;
        if (lastDay == null) {
            endTime = Long.MAX_VALUE;
        } else {
            endTime = lastDay.getEnd();
        }
        List<Long> currentEvents;
        String eventTypeArray = Utils.convertLongArrayToString(eventTypeIds);

        if (include) {
            currentEvents = ModelQueries.getEventsByStageAndTimeIncludingEventTypes(DatabaseFactory.getAppDatabase(), stageId, startTime, endTime, eventTypeArray);
        } else {
            currentEvents = ModelQueries.getEventsByStageAndTimeExcludingEventTypes(DatabaseFactory.getAppDatabase(), stageId, startTime, endTime, eventTypeArray);
        }

        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            List<Long> categories = ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase());
            List<Long> currentCategoryEvents = ModelQueries.getAllCategorizedEvents(db, Utils.convertLongArrayListToString(categories));
            List<Long> newList = new ArrayList<>(currentEvents);
            for (int i = 0; i < currentEvents.size(); i++) {
                if (!currentCategoryEvents.contains(currentEvents.get(i))) {
                    newList.remove(currentEvents.get(i));
                }
            }
            currentEvents = newList;
        }

        String ids = Utils.convertLongArrayListToString(currentEvents);

        List<EventCellData> cellData = ModelQueries.createEventCellDataFromEventIds(db, ids);

        mData.eventCellData = cellData;
        notifyDataSetChanged();
    }

    /**
     * Every visible part of the row is set or hidden on each call, because the holder may belong
     * to a recycled row still showing another event's state. The method is static and takes only
     * the holder, data, context and flag, so it has no tie to an adapter instance.
     */
    static public void processHolder(Holder holder, final EventCellData cellData, final Context context, boolean hideSchedule) {
        holder.name.setText(cellData.getEventTitle());
        // The name color is reset to the not-scheduled color on every bind.
        holder.name.setTextColor(context.getResources().getColor(R.color.lineup_list_item_not_scheduled));
        holder.name.setTag(cellData.getEventId());

        ImageLoader.loadImageWithPlaceholder(holder.image.getContext(), cellData.getImageUrl(), holder.image, R.drawable.list_view_default_ic);

        final String stageName = cellData.getStageName();

        if ((stageName != null) && !stageName.isEmpty()) {
            holder.stage.setText(stageName);
            holder.stage.setVisibility(TextView.VISIBLE);
        } else {
            holder.stage.setVisibility(TextView.GONE);
        }

        if (hideSchedule) {
            holder.schedules.setVisibility(View.GONE);
        } else {
            // The cell's stored count is adjusted by the local schedule state; for example, a
            // stored 10 becomes 11 if the event is dirty and scheduled, 9 if dirty and
            // unscheduled, and stays 10 if not dirty.
            long scheduledCount = cellData.getScheduledCount();
            final long eventId = cellData.getEventId();
            ScheduledEvent event = new ScheduledEvent(eventId);
            boolean dirty = event.isDirty();
            boolean scheduled = event.isScheduled();
            long localChange = 0L;

            // A locally changed (dirty) schedule state adjusts the server count by one
            if (dirty) {
                if (scheduled) {
                    localChange = 1L;
                } else {
                    localChange = -1L;
                }
            }

            scheduledCount += localChange;

            String scheduledText = context.getString(R.string.scheduled_label);
            holder.schedules.setText(scheduledCount + " " + scheduledText);
            holder.schedules.setVisibility(View.VISIBLE);
        }
        // `INVISIBLE` keeps the side color's space in the layout, unlike `GONE` used for the type.
        holder.type.setVisibility(View.GONE);
        holder.sideColor.setVisibility(View.INVISIBLE);

        if (cellData.isFeatured()) {
            holder.featured.setVisibility(View.VISIBLE);
        } else {
            holder.featured.setVisibility(View.GONE);
        }

        // Remaining seats show only when both the global setting and the app's list-text setting
        // allow them; the count is cast to `int` before display.
        if (!PreferencesFactory.getGlobalPreferences().isTicketsRemainingEnabled() || !PreferencesFactory.getActiveAppPreferences().hasTicketListViewText()) {
            holder.ticketsRemaining.setVisibility(View.GONE);
        } else {
            holder.ticketsRemaining.setVisibility(View.VISIBLE);
            holder.ticketsRemaining.setText((int) cellData.getTicketsAvailable() + " " + context.getString(R.string.seats_remaining_label));
        }

        final String url = cellData.getTicketingUrl();

        // The tickets button needs a paid event and a URL of at least two characters. A common
        // bottom URL suppresses it, so the common button takes its place.
        if (cellData.isPaidEvent() && (url != null) && (url.length() > 1) && TextUtils.isEmpty(cellData.getCommonBottomUrl())) {
            holder.getTickets.setVisibility(View.VISIBLE);
            holder.getTickets.setTag(url);
            holder.getTickets.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String tickets = ContextHelper.getApplicationContext().getResources().getString(R.string.get_tickets_text);

                    // Without a configured deep link, the click is logged to analytics and the
                    // ticketing URL opens in `WebActivity`.
                    if (!PreferencesFactory.getActiveAppPreferences().hasBuyTicketsDeepLink()) {
                        Bundle bundle = new Bundle();
                        bundle.putString(v.getContext().getString(R.string.analytics_param_key_category), v.getContext().getString(R.string.analytics_param_value_event));
                        bundle.putString(v.getContext().getString(R.string.analytics_param_key_name), cellData.getEventTitle());
                        String event = v.getContext().getString(R.string.analytics_event_buytickets);
                        AnalyticsManagerVersion4.trackEvent(v.getContext(), event, bundle);
                        Intent intent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                        intent.putExtra("title_string", tickets);
                        intent.putExtra("webview_url", cellData.getTicketingUrl());
                        v.getContext().startActivity(intent);

                    } else {
                        // The deep-link setting is used as a package name. If that package is
                        // installed, the ticketing URL opens with `ACTION_VIEW`; if not, the store
                        // details page for the package opens instead.
                        String buyTicketsDeepLink = PreferencesFactory.getActiveAppPreferences().getBuyTicketsDeepLink();
                        String buyTicketsLink = cellData.getTicketingUrl();

                        if (isPackageInstalled(buyTicketsDeepLink, ContextHelper.getApplicationContext())) {
                            v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(buyTicketsLink)));
                        } else {
                            v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + buyTicketsDeepLink)));
                        }
                    }
                }
            });
        } else {
            holder.getTickets.setVisibility(View.GONE);
        }

        // As with tickets, a common bottom URL suppresses the register button.
        final boolean showRegistration = (!TextUtils.isEmpty(cellData.getRegistrationUrl())
                && TextUtils.isEmpty(cellData.getCommonBottomUrl()));

        holder.register.setVisibility(showRegistration ? View.VISIBLE : View.GONE);

        // The listener is set only when the button is shown. A recycled hidden button keeps its
        // earlier listener, but it cannot be tapped while it is `GONE`.
        if (showRegistration) {
            holder.register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                    intent.putExtra("webview_url", cellData.getRegistrationUrl());
                    v.getContext().startActivity(intent);
                }
            });
        }


        // Status text shows only if it is longer than one character and the app enables list-view
        // ticket text.
        if ((cellData.getTicketStatus() != null) && (cellData.getTicketStatus().length() > 1) && PreferencesFactory.getActiveAppPreferences().hasTicketListViewText()) {
            holder.ticketStatus.setText(cellData.getTicketStatus());
            holder.ticketStatus.setVisibility(View.VISIBLE);
        } else {
            holder.ticketStatus.setVisibility(View.GONE);
        }

        // The common button needs a URL, a label and a color all non-empty.
        final boolean showCommon = (!TextUtils.isEmpty(cellData.getCommonBottomUrl()))
                && (!TextUtils.isEmpty(cellData.getCommonButtonText()))
                && (!TextUtils.isEmpty(cellData.getCommonButtonColor()));


        holder.common.setVisibility(showCommon ? View.VISIBLE : View.GONE);
        if (showCommon) {
            holder.commonText.setText(cellData.getCommonButtonText());

            String buttonColor = cellData.getCommonButtonColor();

            // A bare six-character color gets its '#', so "1A2B3C" becomes "#1A2B3C".
            if ((buttonColor.length() == 6) && !buttonColor.startsWith("#")) {
                buttonColor = "#" + buttonColor;
            }

            // `matches()` must cover the whole string, so only '#' plus exactly six hex digits
            // passes; "#1A2B3C80" fails and falls back below.
            Pattern pattern = Pattern.compile("^#[A-Fa-f0-9]{6}");

            // Fall back to the festival's main color when the given color is malformed
            if (!pattern.matcher(buttonColor).matches()) {
                // The mask drops the alpha byte so the format gives six hex digits; for example,
                // 0xFF336699 becomes "#336699".
                int colorInt = ContextCompat.getColor(ContextHelper.getApplicationContext(), R.color.main_fest_color) & 0x00FFFFFF;
                buttonColor = String.format("#%06x", colorInt);
            }

            // By this point `buttonColor` is either a validated color or the fallback, so
            // `Color.parseColor` receives six-digit hex.
            holder.commonText.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(buttonColor)));
            holder.common.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    bundle.putString(v.getContext().getString(R.string.analytics_param_key_category), v.getContext().getString(R.string.analytics_param_value_event));
                    bundle.putString(v.getContext().getString(R.string.analytics_param_key_eventname), cellData.getEventTitle());
                    bundle.putString(v.getContext().getString(R.string.analytics_param_key_buttonname), cellData.getCommonButtonText());
                    bundle.putString(v.getContext().getString(R.string.analytics_param_key_buttonurl), cellData.getCommonBottomUrl());
                    String event = v.getContext().getString(R.string.analytics_event_commonbutton);
                    AnalyticsManagerVersion4.trackEvent(v.getContext(), event, bundle);

                    Intent intent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                    intent.putExtra("webview_url", cellData.getCommonBottomUrl());
                    intent.putExtra("title_string", cellData.getCommonButtonText());
                    v.getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Returns true when the package manager knows the package and false when it throws
     * `NameNotFoundException`.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * These are resource ids because keyed `View.setTag` requires an application resource id as
     * the key.
     */
    static protected final int KEY_HOLDER = R.id.holder;
    static protected final int KEY_EVENT_ID = R.id.event_id;
    static protected final int KEY_TASK_ID = R.id.event_view_task;

    /**
     * Looks up each child view once per inflated row, so recycled rows skip the `findViewById`
     * calls.
     */
    static public class Holder {
        public ImageView image;
        public TextView name;
        public TextView featured;
        public TextView stage;
        public TextView type;
        public TextView ticketStatus;
        public View sideColor;
        public TextView schedules;
        public ViewGroup getTickets;
        public TextView getTicketsText;
        public TextView ticketsRemaining;
        public ViewGroup register;
        public TextView registerText;
        public ViewGroup common;
        public TextView commonText;

        public Holder(View view) {
            image = view.findViewById(R.id.event_list_item_image);
            name = view.findViewById(R.id.event_list_item_name);
            featured = view.findViewById(R.id.event_list_item_featured_image);
            stage = view.findViewById(R.id.event_list_item_stage);
            schedules = view.findViewById(R.id.event_list_item_schedules);
            type = view.findViewById(R.id.event_list_item_type);
            sideColor = view.findViewById(R.id.event_type_side_color);
            ticketStatus = view.findViewById(R.id.event_list_item_ticket_status);
            getTickets = view.findViewById(R.id.event_list_item_get_tickets);
            getTicketsText = view.findViewById(R.id.event_list_item_get_tickets_txt);
            ticketsRemaining = view.findViewById(R.id.event_list_item_tickets_remaining);
            register = view.findViewById(R.id.event_list_item_register);
            registerText = view.findViewById(R.id.event_list_item_register_txt);
            common = view.findViewById(R.id.event_list_item_common_button);
            commonText = view.findViewById(R.id.event_list_item_common_button_text);
        }
    }

    /**
     * Receives the clicked event's id and the artist id looked up from the database for that
     * event.
     */
    public interface OnEventClickListener {
        void onEventItemClicked(long eventId, long artistId);
    }
}
