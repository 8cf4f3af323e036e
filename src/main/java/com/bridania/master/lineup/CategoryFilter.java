/*
 * An immutable pair of an id and a name that can travel in a Bundle as a Parcelable, for example
 * inside the list FilterDialogFragment reads from its arguments.
 */
package com.bridania.master.lineup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of a category filter: the id of the type to filter by and its name.
 */
public class CategoryFilter implements Parcelable {

    private final long mId;
    private final String mName;

    public CategoryFilter(long id, String name) {
        mId = id;
        mName = name;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written first, then the name. createFromParcel reads them in the same order,
        // so changing either side alone would shift the values.
        dest.writeLong(mId);
        dest.writeString(mName);
    }

    public static final Creator<CategoryFilter> CREATOR = new Creator<CategoryFilter>() {
        @Override
        public CategoryFilter createFromParcel(Parcel in) {
            // Rebuilds the filter by reading the id and then the name, matching the order
            // writeToParcel uses.
            return new CategoryFilter(in.readLong(), in.readString());
        }

        @Override
        public CategoryFilter[] newArray(int size) {
            return new CategoryFilter[size];
        }
    };
}
