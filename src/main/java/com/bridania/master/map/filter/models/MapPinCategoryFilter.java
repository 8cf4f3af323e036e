package com.bridania.master.map.filter.models;

/**
 * One row of a map's filter lists: a pin category, pin type, saved pin, friend or parking type
 * (the entity type is the pin type it filters, see Pin), checked while its pins show.
 */
public class MapPinCategoryFilter {

    private final long mId;
    private final String mName;
    private final int mEntityType;
    private boolean mIsChecked;
    /**
     * Not set by the constructor, so false until setHasTypes is called.
     */
    private boolean mHasTypes;

    public MapPinCategoryFilter(long id, String name, int entityType, boolean isChecked) {
        mId = id;
        mName = name;
        mEntityType = entityType;
        mIsChecked = isChecked;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getEntityType() {
        return mEntityType;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    /**
     * Called by the row's checkbox each time the user ticks it.
     */
    public void setChecked(boolean isChecked) {
        mIsChecked = isChecked;
    }

    public boolean hasTypes() {
        return mHasTypes;
    }

    public void setHasTypes(boolean hasTypes) {
        mHasTypes = hasTypes;
    }
}
