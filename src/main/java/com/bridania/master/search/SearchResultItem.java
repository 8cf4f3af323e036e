package com.bridania.master.search;

/**
 * One search hit: its shown text (key), its kind ("ARTIST", "EVENT", "POI", "NEWS"; on a map also
 * "STAGE", "SAVED_PIN"), the id of the entity and its image.
 */
public class SearchResultItem {

    private final String mKey;
    private final String mType;
    private final long mEntityId;
    private final String mImage;

    /**
     * Immutable. SearchViewModel.beginSearch compares the type by exact string, and any type other
     * than ARTIST or EVENT lands among the POI hits.
     */
    public SearchResultItem(String key, String type, long entityId, String image) {
        mKey = key;
        mType = type;
        mEntityId = entityId;
        mImage = image;
    }

    public String getKey() {
        return mKey;
    }

    public String getType() {
        return mType;
    }

    public long getEntityId() {
        return mEntityId;
    }

    public String getImage() {
        return mImage;
    }
}
