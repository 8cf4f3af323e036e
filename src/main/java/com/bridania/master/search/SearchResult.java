/*
 * Mutable holder for one row of the search index. The view model gathers these from ModelQueries
 * for artists, events and POIs and passes the list to SearchDatabaseHelper.updateSearchIndex.
 */
package com.bridania.master.search;

/**
 * One searchable entity: its id and type, the words it is found by, its title and image.
 */
public class SearchResult {

    /**
     * A setter that is never called leaves its field at the default, 0 for the id and null for
     * each string.
     */
    private long mEntityId;
    private String mType;
    private String mWords;
    private String mKey;
    private String mImage;

    public void setEntityId(long entityId) {
        mEntityId = entityId;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setWords(String words) {
        mWords = words;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public long getEntityId() {
        return mEntityId;
    }

    public String getType() {
        return mType;
    }

    public String getWords() {
        return mWords;
    }

    public String getKey() {
        return mKey;
    }

    public String getImage() {
        return mImage;
    }
}
