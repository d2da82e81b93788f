package com.belritia.openaccess.dataset;

import com.belritia.openaccess.common.DataTracker;

/**
 * Holds data relevant to a DataSet.
 *
 * <p/>
 * This class should only be used when implementing custom functionality. In most cases the abstract
 * methods can be used to query and subscribe to remote data without having to use this class.
 */
public final class DataSetTracker implements DataTracker<DataSet, DataSetChange> {

    /**
     * Starts as an empty built data set, so size() and getDataSet() work before any change
     * arrives.
     */
    private DataSet data = DataSetBuilder.builder().build();


    @Override
    public DataSet update(DataSetChange change) {
        // The field is replaced with the updater's result on each change, so callers should read
        // the return value or getDataSet() rather than keep an older reference.
        data = DataSetUpdater.update(data, change);
        return data;
    }

    @Override
    public int size() {
        return getDataSet().getItems().size();
    }

    /**
     * @return The current data set.
     */
    public DataSet getDataSet() {
        return data;
    }
}
