/*
 * Holds one map pin's data and adapts it to the clustering library through ClusterItem. Position,
 * title and snippet come from the coordinates, name and description. getKey joins the type with
 * the entity id, so equal ids of different types get different keys. Every field but the name is
 * final, and setName is the only mutator.
 */
package com.bridania.master.map.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One pin on a map: a POI (type 0), stage (1), saved pin (2), friend (3) or parking lot (4), with
 * the category it is drawn and filtered by.
 */
public class Pin implements ClusterItem {

    /**
     * The constructor accepts any int as type; these five values are the ones named here.
     */
    public static final int TYPE_POI = 0;
    public static final int TYPE_STAGE = 1;
    public static final int TYPE_SAVED_PIN = 2;
    public static final int TYPE_FRIEND = 3;
    public static final int TYPE_PARKING = 4;

    private final int mType;
    private final long mEntityId;
    /**
     * Not final, unlike the other fields, because setName can replace it after the pin is built.
     */
    private String mName;
    private final String mDescription;
    private final double mLatitude;
    private final double mLongitude;
    private final long mMapPinTypeId;
    private final long mMapPinCategoryId;
    private final String mMapPinCategoryName;
    private final String mColor;
    private final String mIconUrl;
    private final boolean mCanGroup;

    public Pin(int type, long entityId, String name, String description, double latitude, double longitude,
               long mapPinTypeId, long mapPinCategoryId, String mapPinCategoryName, String color,
               String iconUrl, boolean canGroup) {
        mType = type;
        mEntityId = entityId;
        mName = name;
        mDescription = description;
        mLatitude = latitude;
        mLongitude = longitude;
        mMapPinTypeId = mapPinTypeId;
        mMapPinCategoryId = mapPinCategoryId;
        mMapPinCategoryName = mapPinCategoryName;
        mColor = color;
        mIconUrl = iconUrl;
        mCanGroup = canGroup;
    }

    /**
     * The key of the pin among the map's pins, "type_entityId" (POI 42 is "0_42").
     */
    public String getKey() {
        // Stage 42 gives "1_42", so it stays apart from a POI with the same id.
        return mType + "_" + mEntityId;
    }

    public int getType() {
        return mType;
    }

    public long getEntityId() {
        return mEntityId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public long getMapPinTypeId() {
        return mMapPinTypeId;
    }

    public long getMapPinCategoryId() {
        return mMapPinCategoryId;
    }

    public String getMapPinCategoryName() {
        return mMapPinCategoryName;
    }

    public String getColor() {
        return mColor;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public boolean canGroup() {
        return mCanGroup;
    }

    @Override
    public LatLng getPosition() {
        // Builds a new LatLng on each call from the final coordinates, so the position is the same
        // every time.
        return new LatLng(mLatitude, mLongitude);
    }

    @Override
    public String getTitle() {
        // Follows the current name, so after a setName call the new name is the title given to
        // markers built later.
        return mName;
    }

    @Override
    public String getSnippet() {
        return mDescription;
    }

    @Override
    public Float getZIndex() {
        // Null gives the marker no z-index of its own.
        return null;
    }
}
