package com.belritia.openaccess.synchronous;

import com.google.common.collect.Sets;
import com.belritia.openaccess.Callback;
import com.belritia.openaccess.Closable;
import com.belritia.openaccess.Connection;
import com.belritia.openaccess.ConnectionParameters;
import com.belritia.openaccess.ConnectionStatus;
import com.belritia.openaccess.ErrorCallback;
import com.belritia.openaccess.OpenAccess;
import com.belritia.openaccess.Query;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Synchronous connection, waits until connected before returning from connect method. Calls
 * delegate to the underlying connection and close(long, TimeUnit) waits for that connection
 * to report status CLOSED.
 *
 * <p/>
 * Pass to the Request constructor and call execute() for DataSetQuery and DataViewQuery requests.
 * execute() blocks until the query is finished or times out and returns a Response object.
 */
public final class SynchronousConnection implements Connection {

    /**
     * Every call delegates here, so it is null until a connect method has run.
     */
    private Connection connection;
    /**
     * Replaced at the start of each connect or close. Callbacks count down whichever latch is
     * current.
     */
    private CountDownLatch latch;
    /**
     * Compared by both status callbacks. The parameter-set connect waits for expectedStatusSet.
     */
    private Status expectedStatus;
    private Set<ConnectionStatus> expectedStatusSet;
    /**
     * Collects every status reported and is never cleared. The parameter-set connect releases only
     * when this set equals the expected set.
     */
    private final Set<ConnectionStatus> currentStatus = Sets.newHashSet();
    private Exception lastError;

    /**
     * Instances come from SynchronousOpenAccess, which connects them before returning them.
     */
    SynchronousConnection() {
    }

    @Override
    public <D> Closable execute(Query<D> query, Callback<D> callback, ErrorCallback errorCallback) {
        return connection.execute(query, callback, errorCallback);
    }

    @Override
    public void close() {
        connection.close();
    }

    /**
     * Closes the connection, waits for closed before returning.
     */
    public void close(long timeout, TimeUnit timeUnit) throws InterruptedException {
        expectedStatus = Status.CLOSED;

        // Created before close() so that a CLOSED report arriving during close() counts down this
        // latch and not the spent connect latch.
        latch = new CountDownLatch(1);
        connection.close();
        if (!await(timeout, timeUnit)) {
            throw new CloseException(createTimeoutExceptionMsg(timeout, timeUnit));
        }

        // lastError is never reset, so an error reported at any time since connect also fails the
        // close.
        if (lastError != null) {
            throw new CloseException(lastError);
        }
    }

    /**
     * Connects using the given connection parameters, waiting until all of them report CONNECTED.
     *
     * @throws InterruptedException
     * @throws ConnectException If a timeout is reached or an error is reported.
     */
    public void connect(Set<ConnectionParameters> parametersSet, long timeout, TimeUnit timeUnit) throws InterruptedException {
        expectedStatusSet = Sets.newHashSet();
        for (ConnectionParameters connectionParameters : parametersSet) {
            // Expects one CONNECTED status per parameter entry, identified by its hosts and ports.
            expectedStatusSet.add(new ConnectionStatus(connectionParameters.getHostsAndPorts(), Connection.Status.CONNECTED));
        }

        // Created before OpenAccess.connect so that statuses reported during that call count it
        // down.
        latch = new CountDownLatch(1);

        connection = OpenAccess.connect(parametersSet, new SynchronousConnStatusSetCallback(),
                new SynchronousConnErrorCallback());

        waitForConnection(timeout, timeUnit);
    }

    public void connect(String url, long timeout, TimeUnit timeUnit) throws InterruptedException {

        expectedStatus = Status.CONNECTED;
        // Created before OpenAccess.connect so that statuses reported during that call count it
        // down.
        latch = new CountDownLatch(1);
        connection = OpenAccess.connect(url, new SynchronousConnStatusCallback(),
                new SynchronousConnErrorCallback());

        waitForConnection(timeout, timeUnit);
    }

    private void waitForConnection(long timeout, TimeUnit timeUnit) throws InterruptedException {
        if (!await(timeout, timeUnit)) {
            // The underlying connection is closed on timeout or error, so it is not left open
            // behind the exception.
            close();
            throw new ConnectException(createTimeoutExceptionMsg(timeout, timeUnit));
        }

        if (lastError != null) {
            close();
            throw new ConnectException(lastError);
        }
    }

    private String createTimeoutExceptionMsg(long timeout, TimeUnit timeUnit) {
        // Always reported in whole seconds. toSeconds truncates, so 1500 ms is reported as 1
        // second.
        return String.format("Timed out (%d seconds)", timeUnit.toSeconds(timeout));
    }

    boolean await(long timeout, TimeUnit timeUnit) throws InterruptedException {
        return latch.await(timeout, timeUnit);
    }

    private class SynchronousConnStatusCallback implements Callback<Status> {

        @Override
        public void callback(Status change) {
            // Only the awaited status releases the wait, and other statuses are ignored.
            if (change == expectedStatus) {
                latch.countDown();
            }
        }
    }

    private class SynchronousConnStatusSetCallback implements Callback<ConnectionStatus> {

        @Override
        public void callback(ConnectionStatus change) {

            currentStatus.add(change);

            // expectedStatus is set by close(), so a CLOSED status also releases its wait.
            if (currentStatus.equals(expectedStatusSet) || change.getStatus() == expectedStatus) {
                latch.countDown();
            }
        }
    }

    private class SynchronousConnErrorCallback implements ErrorCallback {

        @Override
        public void error(Exception exception) {
            lastError = exception;
            // Any error releases the wait at once, and waiters then find lastError set.
            latch.countDown();
        }
    }

    public static class ConnectException extends RuntimeException {

        public ConnectException(Exception e) {
            super(e);
        }

        public ConnectException(String s) {
            super(s);
        }
    }

    public static class CloseException extends RuntimeException {

        public CloseException(Exception e) {
            super(e);
        }

        public CloseException(String s) {
            super(s);
        }
    }
}
