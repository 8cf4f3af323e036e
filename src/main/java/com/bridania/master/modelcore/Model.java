/*
 * Defines the base type for database-backed models: each model reports its id and a ModelType, and
 * equality and hashing are built from those two. ModelType is an enum that also travels in
 * Parcels, written as its ordinal and read back by index into values().
 */
package com.bridania.master.modelcore;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Abstract class extended by all classes of objects that are persisted to the database
 *
 */
public abstract class Model {

    // Private constants
    private static final String TAG = Model.class.getSimpleName();

    // -------------------------------------
    // Model Abstract Method(s)
    // -------------------------------------

    public abstract ModelType getModelType();

    /**
     * The ModelType enum is leveraged for things like:
     *  - Serializing/Parseable model information
     *  - Intra comparisons e.g. when database records change
     */
    public static enum ModelType implements Parcelable {
        /**
         * The Parcel form of each constant is its position in this list. Inserting, removing or
         * reordering constants therefore changes what an already written value reads back as.
         */
        ARTIST,
        ATTENDEE,
        CATEGORIES,
        COLOR_OVERLAYS,
        EVENT,
        EVENT_ARTIST,
        EVENT_TYPE,
        EVENT_REVIEW,
        FAQ,
        FAQ_CATEGORY,
        FEATURED_ARTIST,
        FEATURED_EVENT,
        FEATURED_MAP_PIN,
        FEED,
        FILTERS,
        FOOD_TYPE,
        IMAGE_OVERLAYS,
        LEADER_BOARD,
        MAP_PIN_CATEGORY,
        MAP_PIN_ITEM,
        MAP_PIN_SUB_TYPE,
        MAP_PIN_ITEM_TYPE,
        MAP_PIN_TYPE,
        MENU_ITEM,
        NEWS,
        PARKING,
        PARKING_TYPE,
        PARTNERS,
        POI,
        RADIO_HISTORY,
        SAVED,
        SCHEDULE_DAY,
        SPONSORS,
        STAGE,
        STAGE_ADDRESS,
        SUB_TYPE,
        TICKETS,
        TIMELINE_LOCATION,
        TIMELINE_FB_FRIEND,
        TIMELINE_POST,
        PUSH_TAG,
        VENDOR_FOOD_TYPE,
        VENDOR_REVIEW,
        MAP_PIN_ADDRESS,
        WEATHERS,
        EVENT_ALERT,
        FACEBOOK_FRIEND_LOCATION,
        FACEBOOK_LOCATION,
        FACEBOOK_SCHEDULE,
        FACEBOOK_GENERAL,
        LOCATION_SHARE,
        APPLICATION_CONFIGURATION,
        MAP_CONFIGURATION,
        GEOFENCE,
        PRO_PIN_NODE,
        SAVED_PIN,
        MAP;

        public static final Parcelable.Creator<ModelType> CREATOR = new Creator<ModelType>() {
            @Override
            public final ModelType[] newArray(int size) {
                return new ModelType[size];
            }

            @Override
            public final ModelType createFromParcel(android.os.Parcel source) {
                // Reads the ordinal written by writeToParcel and indexes values(); a number
                // outside the range of values() throws ArrayIndexOutOfBoundsException.
                return ModelType.values()[source.readInt()];
            }
        };

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }
    }

    public abstract long getId();

    /**
     * Puts the model's columns into the given values and returns them; models that are written
     * back to their table override it.
     */
    public ContentValues getContentValues(ContentValues values) {
        // The default adds nothing and returns the given values unchanged.
        return values;
    }

    @Override
    public boolean equals(Object obj) {
        // Models of different types are never equal even with the same id, e.g. a PUSH_TAG and an
        // EVENT that both have id 5.
        if (!(obj instanceof Model)) {
            return false;
        }
        Model model = (Model) obj;
        return model.getId() == getId() && model.getModelType() == getModelType();
    }

    @Override
    public int hashCode() {
        // Narrows the long id to int by dropping its high 32 bits. Equal models share an id, so
        // they still hash alike.
        return (int) getId();
    }
}
