package com.bridania.master.modelcore;

import java.util.Collection;
import java.util.Collections;

/**
 * The loader of one table that a subpackage of the table's name fills; its id column is parsed as
 * a long.
 */
public abstract class TableModelLoader extends ModelLoader {

    private final String mTableName;
    private final String mIdColumnName;
    private final Model.ModelType mModelType;

    protected TableModelLoader(String tableName, String idColumnName, Model.ModelType modelType) {
        mTableName = tableName;
        mIdColumnName = idColumnName;
        mModelType = modelType;
        // The id is read from the JSON key equal to its column name. A subclass may replace it by
        // registering the same key.
        putParserHelper(idColumnName, new JsonLongParser(idColumnName));
    }

    @Override
    public String getTableName() {
        return mTableName;
    }

    @Override
    public String getIdColumnName() {
        return mIdColumnName;
    }

    @Override
    public Model.ModelType getModelType() {
        return mModelType;
    }

    @Override
    public Collection<String> getSupportedSubpackages() {
        // With this single entry, getSpecificLoader returns this loader only for the table's own
        // name.
        return Collections.singletonList(mTableName);
    }
}
