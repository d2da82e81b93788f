/*
 * Holds the ordered xpath strings of the selected items in an immutable list, built only through
 * DataSetBuilder.
 */
package com.belritia.openaccess.dataset;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The items that a DataSetQuery selected, as xpath strings. Immutable: DataSetUpdater makes a new
 * one for each change.
 */
public final class DataSet {

    private final ImmutableList<String> items;

    /**
     * Package-private, so code outside the package builds data sets through DataSetBuilder.
     */
    DataSet(ImmutableList<String> itemsParam) {
        this.items = itemsParam;
    }

    /**
     * @return The xpath strings of the items, in the order they arrived.
     */
    public List<String> getItems() {
        // Returns the immutable list itself, so callers cannot change it.
        return items;
    }
}
