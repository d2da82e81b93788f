/*
 * A serializable batch of added item xpaths that a gateway sends for a DataSetQuery and that
 * DataSetUpdater appends to a DataSet.
 */
package com.belritia.openaccess.dataset;

import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.List;

/**
 * A change to a DataSet: the items that it adds.
 */
public final class DataSetChange implements Serializable {

    /**
     * Fixed, so that sender and receiver agree on the serialized form.
     */
    private static final long serialVersionUID = 1L;

    private final ImmutableList<String> items;

    /**
     * @param itemsParam The xpath strings of the added items.
     */
    public DataSetChange(List<String> itemsParam) {
        // Copies the caller's list, so later edits to that list do not reach the change.
        this.items = ImmutableList.copyOf(itemsParam);
    }

    /**
     * @return The xpath strings of the added items.
     */
    public List<String> getItems() {
        return items;
    }
}
