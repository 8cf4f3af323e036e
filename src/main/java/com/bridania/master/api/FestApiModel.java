package com.bridania.master.api;

import com.bridania.master.modelcore.Model;

/**
 * The models a deep link or a push can name, by the name they use ("news", "mappin", ...).
 */
public enum FestApiModel {
    NEWS("news", Model.ModelType.NEWS),
    /**
     * The name "mappin" maps to the POI model type.
     */
    MAPPIN("mappin", Model.ModelType.POI),
    ARTIST("artist", Model.ModelType.ARTIST),
    EVENT("event", Model.ModelType.EVENT),
    STAGE("stage", Model.ModelType.STAGE);

    private final String mName;
    private final Model.ModelType mModelType;

    FestApiModel(String name, Model.ModelType modelType) {
        mName = name;
        mModelType = modelType;
    }

    public Model.ModelType getModelType() {
        return mModelType;
    }

    /**
     * The model of the given name, null for a name that is none of them.
     */
    public static FestApiModel getModel(String name) {
        for (FestApiModel model : values()) {
            // Case is ignored, so "Artist" and "ARTIST" both match.
            if (model.mName.equalsIgnoreCase(name)) {
                return model;
            }
        }
        // Also returned for a null name, since equalsIgnoreCase(null) is false.
        return null;
    }
}
