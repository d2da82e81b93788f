/*
 * Collects xpath strings in order into a Guava immutable list builder and wraps the result in a
 * DataSet.
 */
package com.belritia.openaccess.dataset;

import com.google.common.collect.ImmutableList;

/**
 * Builds a DataSet.
 */
public final class DataSetBuilder {

    /**
     * Keeps duplicates and insertion order; Guava rejects null elements with a
     * NullPointerException.
     */
    private final ImmutableList.Builder<String> items = ImmutableList.builder();

    private DataSetBuilder() {
    }

    /**
     * @return A builder of an empty data set.
     */
    public static DataSetBuilder builder() {
        return new DataSetBuilder();
    }

    /**
     * @param itemsParam Xpath strings of items to add.
     * @return this
     */
    public DataSetBuilder addItems(Iterable<String> itemsParam) {
        // Adds the items in the iterable's order, after anything added before.
        items.addAll(itemsParam);
        return this;
    }

    /**
     * @return The data set.
     */
    public DataSet build() {
        return new DataSet(items.build());
    }
}
