/*
 * Folds a DataSetChange into a DataSet by building a new one.
 */
package com.belritia.openaccess.dataset;

/**
 * Applies changes to data sets.
 */
public final class DataSetUpdater {

    private DataSetUpdater() {
    }

    /**
     * @return A new data set: the given one with the change's items added.
     */
    public static DataSet update(DataSet dataSet, DataSetChange change) {
        // The old set is left as it is: items [/a] plus a change [/b, /c] give [/a, /b, /c], and
        // duplicates are kept.
        return DataSetBuilder.builder().addItems(dataSet.getItems()).addItems(change.getItems()).build();
    }
}
