package com.belritia.openaccess;

/**
 * Receives the data of a connection or a query as it arrives.
 *
 * @param <T> The type of data.
 */
public interface Callback<T> {

    /**
     * @param data The data that arrived.
     */
    void callback(T data);
}
