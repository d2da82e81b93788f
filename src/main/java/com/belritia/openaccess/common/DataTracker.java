package com.belritia.openaccess.common;

/**
 * Keeps track of streamed data on the client side.
 *
 * @param <D> The type of data (e.g. DataView).
 * @param <C> The type of change (e.g. DataViewChange)
 */
public interface DataTracker<D, C> {

    /**
     * @param change The change to apply to the tracker.
     *
     * @return The tracker's data, i.e. in the case of DataViewTracker it returns the DataView for the given sourceId.
     */
    D update(C change);

    /**
     * @return The size of the tracker, i.e. the number of data items stored.
     */
    int size();
}
