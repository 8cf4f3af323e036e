package com.bridania.master.lineup.lineup;

/**
 * The event type filter a lineup screen was opened with: the ids, and whether the screen shows
 * only events of those types ("include", also when no type is named) or all but them ("exclude").
 * No ids means no filter.
 */
public class EventTypeFilteringManager {

    public static final String EXCLUDE = "exclude";

    private final long[] mEventTypeIds;
    private final String mFilterType;

    public EventTypeFilteringManager(long[] eventTypeIds, String filterType) {
        mEventTypeIds = eventTypeIds;
        mFilterType = filterType;
    }

    public long[] getEventTypeIds() {
        return mEventTypeIds;
    }

    public String getEventFilterType() {
        return mFilterType;
    }

    public boolean isFiltering() {
        return mEventTypeIds != null && mEventTypeIds.length > 0;
    }

    public boolean isIncluding() {
        // Anything but exactly "exclude", null included, counts as include.
        return !EXCLUDE.equals(mFilterType);
    }

    /**
     * Call only while isFiltering(), because a null id array throws here. A type is included when
     * listed under include or not listed under exclude.
     */
    public boolean isEventTypeIncluded(long eventTypeId) {
        boolean listed = false;
        for (long id : mEventTypeIds) {
            listed |= id == eventTypeId;
        }
        return listed == isIncluding();
    }

    /**
     * The ids as the queries take them, e.g. "1,3".
     */
    public String getIdListString() {
        StringBuilder ids = new StringBuilder();
        for (long id : mEventTypeIds) {
            // A comma goes before every id but the first, so no ids give an empty string.
            ids.append(ids.length() == 0 ? "" : ",").append(id);
        }
        return ids.toString();
    }
}
