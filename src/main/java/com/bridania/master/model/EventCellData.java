/*
 * Plain holder for one event list row. A query fills it field by field through the setters, and
 * the list reads it back through the getters; it has no loader and no table of its own. Values are
 * kept exactly as set, with nothing checked or converted, so a string that was never set stays
 * null and a number stays zero.
 */
package com.bridania.master.model;

/**
 * One row of an event list: the event with its artist's image and likes and its stage's name, as
 * ModelQueries reads them in one query.
 */
public class EventCellData {

    private long mEventId;
    private boolean mPaidEvent;
    private boolean mFeatured;
    /**
     * Ticketing and registration URLs are separate fields, and either is null unless its setter
     * was called with a value.
     */
    private String mTicketingUrl;
    private String mTicketStatus;
    /**
     * Held as a double, not a whole-number type, so a caller that shows it as a count must round
     * or truncate it itself.
     */
    private double mTicketsAvailable;
    private String mRegistrationUrl;
    /**
     * Start and end times keep the raw long values the caller set; no unit or time zone conversion
     * happens here.
     */
    private long mStartTime;
    private long mEndTime;
    private long mStageId;
    private long mArtistId;
    private String mEventTitle;
    private String mImageUrl;
    private String mStageName;
    private long mEventTypeId;
    private long mScheduledCount;
    private int mArtistLikes;
    /**
     * The three common button values are independent strings. Nothing ties a text to a URL or
     * checks that the colour parses, so a caller must handle any of them being null.
     */
    private String mCommonButtonUrl;
    private String mCommonButtonText;
    private String mCommonButtonColor;

    public void setEventId(long eventId) {
        mEventId = eventId;
    }

    public long getEventId() {
        return mEventId;
    }

    public void setPaidEvent(boolean paidEvent) {
        mPaidEvent = paidEvent;
    }

    public boolean isPaidEvent() {
        return mPaidEvent;
    }

    public void setFeatured(boolean featured) {
        mFeatured = featured;
    }

    public boolean isFeatured() {
        return mFeatured;
    }

    public void setTicketingUrl(String ticketingUrl) {
        mTicketingUrl = ticketingUrl;
    }

    public String getTicketingUrl() {
        return mTicketingUrl;
    }

    public void setTicketStatus(String ticketStatus) {
        mTicketStatus = ticketStatus;
    }

    public String getTicketStatus() {
        return mTicketStatus;
    }

    public void setTicketsAvailable(double ticketsAvailable) {
        mTicketsAvailable = ticketsAvailable;
    }

    public double getTicketsAvailable() {
        return mTicketsAvailable;
    }

    public void setRegistrationUrl(String registrationUrl) {
        mRegistrationUrl = registrationUrl;
    }

    public String getRegistrationUrl() {
        return mRegistrationUrl;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public void setStageId(long stageId) {
        mStageId = stageId;
    }

    public void setArtistId(long artistId) {
        mArtistId = artistId;
    }

    public void setEventTitle(String eventTitle) {
        mEventTitle = eventTitle;
    }

    public String getEventTitle() {
        return mEventTitle;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setStageName(String stageName) {
        mStageName = stageName;
    }

    public String getStageName() {
        return mStageName;
    }

    public void setEventTypeId(long eventTypeId) {
        mEventTypeId = eventTypeId;
    }

    public void setScheduledCount(long scheduledCount) {
        mScheduledCount = scheduledCount;
    }

    public long getScheduledCount() {
        return mScheduledCount;
    }

    public void setArtistLikes(int artistLikes) {
        mArtistLikes = artistLikes;
    }

    public void setCommonButtonUrl(String commonButtonUrl) {
        mCommonButtonUrl = commonButtonUrl;
    }

    /**
     * Returns the value stored by setCommonButtonUrl; callers read it through this getter name.
     */
    public String getCommonBottomUrl() {
        return mCommonButtonUrl;
    }

    public void setCommonButtonText(String commonButtonText) {
        mCommonButtonText = commonButtonText;
    }

    public String getCommonButtonText() {
        return mCommonButtonText;
    }

    public void setCommonButtonColor(String commonButtonColor) {
        mCommonButtonColor = commonButtonColor;
    }

    public String getCommonButtonColor() {
        return mCommonButtonColor;
    }
}
