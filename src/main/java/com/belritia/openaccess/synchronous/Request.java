/*
 * Turns the callback-based Connection into a blocking call. Each public execute creates a fresh
 * tracker and bundles it with the query, preferred size and timeout in RequestArgs; the private
 * execute then starts the query with a RequestCallback and a RequestErrorCallback, waits on the
 * callback's latch and afterwards checks for a reported error. Incoming changes are applied to the
 * tracker, and the wait ends when the tracker's size reaches the preferred size or the timeout
 * elapses. The tracker's data is returned with the resulting status, and the query's Closable is
 * closed in a finally block whenever one was obtained.
 */
package com.belritia.openaccess.synchronous;

import com.google.common.base.Preconditions;
import com.belritia.openaccess.Callback;
import com.belritia.openaccess.Closable;
import com.belritia.openaccess.Connection;
import com.belritia.openaccess.ErrorCallback;
import com.belritia.openaccess.Query;
import com.belritia.openaccess.common.DataTracker;
import com.belritia.openaccess.dataset.DataSet;
import com.belritia.openaccess.dataset.DataSetQuery;
import com.belritia.openaccess.dataset.DataSetTracker;
import com.belritia.openaccess.dataview.DataView;
import com.belritia.openaccess.dataview.DataViewQuery;
import com.belritia.openaccess.dataview.DataViewTracker;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Request {

    private static final Logger LOGGER = LoggerFactory.getLogger(Request.class);

    private final Connection conn;

    public Request(Connection connParam) {
        // Guava's checkNotNull throws NullPointerException with this message for a null
        // connection.
        Preconditions.checkNotNull(connParam, "Connection cannot be null");
        this.conn = connParam;

    }

    /**
     * No specific preferred size.
     * @see Request#execute(com.belritia.openaccess.dataset.DataSetQuery, int, long, java.util.concurrent.TimeUnit)
     */
    public Response<DataSet> execute(DataSetQuery query, long timeout, TimeUnit timeUnit) throws RequestException {
        // A preferred size of -1 means the callback never releases the latch, so the call waits
        // the full timeout and reports Timeout with whatever data arrived meanwhile.
        return execute(query, -1, timeout, timeUnit);
    }

    /**
     * Executes the given DataSetQuery.
     *
     * @return The Response.
     * @throws RequestException Something went wrong, the exception will contain the cause.
     */
    public Response<DataSet> execute(DataSetQuery query, int preferredSize, final long timeout, final TimeUnit timeUnit) throws RequestException {

        // A new tracker per call keeps data from separate requests apart; the DataSet returned is
        // whatever the tracker holds when the wait ends.
        DataSetTracker tracker = new DataSetTracker();
        Response.Status status = execute(args(query, tracker, preferredSize, timeout, timeUnit));
        return new Response<DataSet>(status, tracker.getDataSet());
    }

    /**
     * No specific preferred size.
     * @see Request#execute(com.belritia.openaccess.dataview.DataViewQuery, int, long, java.util.concurrent.TimeUnit)
     */
    public Response<Collection<DataView>> execute(DataViewQuery query, long timeout, TimeUnit timeUnit) throws RequestException {
        return execute(query, -1, timeout, timeUnit);
    }

    /**
     * Executes the given DataViewQuery.
     *
     * @return The Response.
     * @throws RequestException Something went wrong, the exception will contain the cause.
     */
    public Response<Collection<DataView>> execute(DataViewQuery query, int preferredSize, final long timeout, final TimeUnit timeUnit) throws RequestException {

        DataViewTracker tracker = new DataViewTracker();
        Response.Status status = execute(args(query, tracker, preferredSize, timeout, timeUnit));
        // getDataViews returns an unmodifiable view backed by the tracker's map rather than a
        // separate collection.
        return new Response<Collection<DataView>>(status, tracker.getDataViews());
    }

    private <D, C> Response.Status execute(RequestArgs<D, C> requestArgs) throws RequestException {
        Closable closable = null;
        try {
            LOGGER.debug("Requesting data for " + requestArgs.getQuery());
            RequestCallback<D, C> callback = new RequestCallback<D, C>(requestArgs);
            RequestErrorCallback errorCallback = new RequestErrorCallback();

            // If conn.execute throws, closable stays null, so the finally block skips close and
            // the exception propagates unwrapped.
            closable = conn.execute(requestArgs.getQuery(), callback, errorCallback);

            // Waiting comes before the error check so that an error reported during the wait is
            // seen. An error does not release the latch: with a 10 second timeout and an error
            // after 1 second, the call still waits 10 seconds and then throws RequestException.
            callback.await();
            errorCallback.check();

            LOGGER.debug("Query completed with " + callback.getStatus());
            // Not null here: await sets Timeout when the latch was not released, and the latch is
            // only released after Success is set.
            return callback.getStatus();
        }
        finally {
            if (closable != null) {
                closable.close();
            }
        }
    }

    public static final class RequestException extends Exception {
        public RequestException(Exception cause) {
            super(cause);
        }
    }

    /**
     * Bundles the timeout and its unit into a Time so RequestArgs carries them together.
     */
    private static <D, C> RequestArgs<D, C> args(Query<C> queryParam, DataTracker<D, C> trackerParam,
    int prefSizeParam, long timeoutParam, TimeUnit timeUnitParam) {
        return new RequestArgs<D, C>(queryParam, trackerParam, prefSizeParam, new Time(timeoutParam, timeUnitParam));
    }

    private static final class Time {

        private final long timeout;
        private final TimeUnit timeUnit;

        Time(long timeoutParam, TimeUnit timeUnitParam) {
            this.timeout = timeoutParam;
            this.timeUnit = timeUnitParam;
        }

        public long getTimeout() {
            return timeout;
        }

        public TimeUnit getTimeUnit() {
            return timeUnit;
        }
    }

    private static final class RequestArgs<D, C> {

        private final Query<C> query;
        private final DataTracker<D, C> tracker;
        private final int prefSize;
        private final Time time;

        RequestArgs(Query<C> queryParam, DataTracker<D, C> trackerParam,
        int prefSizeParam, Time timeParam) {
            this.query = queryParam;
            this.tracker = trackerParam;
            this.prefSize = prefSizeParam;
            this.time = timeParam;
        }

        public Query<C> getQuery() {
            return query;
        }

        public DataTracker<D, C> getTracker() {
            return tracker;
        }

        public int getPrefSize() {
            return prefSize;
        }

        public Time getTime() {
            return time;
        }

    }

    /**
     * Callback attached to query
     */
    private static class RequestCallback<D, C> implements Callback<C> {

        private final RequestArgs<D, C> requestArgs;
        /**
         * statusRef is written by the callback and by await; the latch has a count of one and is
         * released by the first change that reaches the preferred size.
         */
        private final AtomicReference<Response.Status> statusRef = new AtomicReference<Response.Status>();
        private final CountDownLatch latch = new CountDownLatch(1);

        public RequestCallback(RequestArgs<D, C> requestArgsParam) {
            this.requestArgs = requestArgsParam;
        }

        @Override
        public void callback(C change) {

            LOGGER.debug(change.toString());

            // The tracker is updated before the size check so the current change counts toward the
            // preferred size.
            requestArgs.getTracker().update(change);

            // Check if reached preferred size in provided response
            if (requestArgs.getPrefSize() != -1 && requestArgs.getTracker().size() >= requestArgs.getPrefSize()) {
                LOGGER.debug("Preferred size of " + requestArgs.getPrefSize()
                        + " has been exceeded (" + requestArgs.getTracker().size() + ")");
                // Example: with a preferred size of 5, a change that takes the tracker from 3 to 6
                // items satisfies 6 >= 5 and sets Success. Later changes repeat this, and counting
                // down an already released latch has no effect.
                statusRef.set(Response.Status.Success);
                latch.countDown();
            }
        }

        /**
         * Waits until the preferred size is reached or the timeout expires
         */
        private void await() throws RequestException {
            try {
                Time time = requestArgs.getTime();
                // latch.await returns false only when the time elapses before the count reaches
                // zero; a zero timeout returns immediately.
                boolean countedDown = latch.await(time.getTimeout(), time.getTimeUnit());
                if (!countedDown) {
                    statusRef.set(Response.Status.Timeout);
                }
            }
            catch (InterruptedException e) {
                // The interruption is wrapped, so callers see it as a RequestException with the
                // InterruptedException as cause.
                throw new RequestException(e);
            }
        }

        Response.Status getStatus() {
            return statusRef.get();
        }
    }

    private static class RequestErrorCallback implements ErrorCallback {

        private final AtomicReference<Exception> exceptionRef = new AtomicReference<Exception>();

        @Override
        public void error(Exception exception) {
            // Only the most recent error is kept; a later error replaces an earlier one.
            exceptionRef.set(exception);

        }

        /**
         * Throws with the stored exception as cause; when no error was reported it returns
         * normally.
         */
        public void check() throws RequestException {
            if (exceptionRef.get() != null) {
                LOGGER.debug("Exception raised", exceptionRef.get());
                throw new RequestException(exceptionRef.get());
            }
        }
    }
}
