package com.belritia.openaccess;

/**
 * Receives the failure of a connection or a query.
 */
public interface ErrorCallback {

    /**
     * @param exception The failure.
     */
    void error(Exception exception);
}
