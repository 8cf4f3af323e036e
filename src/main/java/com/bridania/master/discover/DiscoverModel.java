package com.bridania.master.discover;

import com.bridania.master.modelcore.Model;

/**
 * A model shown as a tile of the discover screen.
 */
public interface DiscoverModel {

    String getDiscoverTitle();

    String getDiscoverImageUrl();

    Model.ModelType getModelType();

    /**
     * Together with getModelType this identifies a tile; the discover list keeps one per pair.
     */
    long getId();
}
