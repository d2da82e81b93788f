/*
 * Runs queries on a gateway connection: execute streams each query's changes to its callback until
 * the returned Closable or close() ends it.
 */
package com.belritia.openaccess;

/**
 * A connection to a gateway, on which queries are executed.
 */
public interface Connection {

    /**
     * The statuses a connection reports.
     */
    enum Status {
        /**
         * HttpConnection reports CONNECTED once a node answers and CLOSED after close().
         */
        CONNECTED, CLOSED
    }

    /**
     * Starts the query; its changes go to the callback as they arrive.
     *
     * @return Closes the query.
     */
    <D> Closable execute(Query<D> query, Callback<D> callback, ErrorCallback errorCallback);

    /**
     * Ends the open queries and closes the connection.
     */
    void close();
}
