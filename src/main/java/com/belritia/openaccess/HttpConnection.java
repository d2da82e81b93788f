/*
 * Connects in the background to the first node of a gateway that answers, then runs each query on
 * its own daemon thread. Each query thread posts the serialized query and passes each serialized
 * change it reads back to the query's callback. The node url found by the connect thread is shared
 * with the query threads, and a set of open queries lets close() end them all. Each query removes
 * itself from that set when it ends, whether normally, by failure or by close.
 */
package com.belritia.openaccess;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A connection to the nodes of one gateway over HTTP. The first node that answers a GET of "/" is
 * used. Each query is posted to its "/query" as a serialized object; the node answers with a
 * stream of serialized changes, ended by a null.
 */
final class HttpConnection implements Connection {

    private static final Logger LOGGER = LoggerFactory.getLogger(HttpConnection.class);
    /**
     * Applies to every node probe and every query connection; no read timeout is set, so a stream
     * waits until data arrives, the stream ends or close() disconnects it.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final Callback<Status> statusCallback;
    /**
     * Guarded by its own monitor, since callers add to it and query threads remove from it.
     */
    private final Set<Closable> openQueries = Sets.newHashSet();
    /**
     * The url of the node in use, null until one has answered.
     */
    private volatile String nodeUrl;

    /**
     * Returns at once and connects in the background.
     */
    HttpConnection(final ConnectionParameters parametersParam, Callback<Status> statusCallbackParam,
                   final ErrorCallback errorCallbackParam) {
        this.statusCallback = statusCallbackParam;
        start(new Runnable() {
            @Override
            public void run() {
                connect(parametersParam, errorCallbackParam);
            }
        });
    }

    private void connect(ConnectionParameters parameters, ErrorCallback errorCallback) {
        IOException failure = null;
        for (String node : parameters.getHostsAndPorts().split(",")) {
            String url = parameters.getScheme() + "://" + node;
            try {
                // Any HTTP status counts as an answer; only an IOException moves on to the next
                // node.
                open(url + "/").getResponseCode();
                nodeUrl = url;
                LOGGER.debug("Connected to " + url);
                statusCallback.callback(Status.CONNECTED);
                return;
            }
            catch (IOException e) {
                LOGGER.debug("No answer from " + url, e);
                failure = e;
            }
        }
        // Reached only when every node has failed; failure holds the last node's exception, and no
        // status is reported.
        errorCallback.error(failure);
    }

    @Override
    public <D> Closable execute(Query<D> query, Callback<D> callback, ErrorCallback errorCallback) {
        // Registered before its thread starts, so a close() that comes first still reaches it.
        QueryStream<D> stream = new QueryStream<D>(query, callback, errorCallback);
        synchronized (openQueries) {
            openQueries.add(stream);
        }
        start(stream);
        return stream;
    }

    @Override
    public void close() {
        ImmutableList<Closable> queries;
        synchronized (openQueries) {
            // Copied because each stream's close() removes it from the set, which must not change
            // while it is being iterated.
            queries = ImmutableList.copyOf(openQueries);
        }
        for (Closable query : queries) {
            query.close();
        }
        // Reported after the queries are closed, whether or not a node had answered.
        statusCallback.callback(Status.CLOSED);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setConnectTimeout(CONNECT_TIMEOUT_MS);
        return http;
    }

    private static void start(Runnable runnable) {
        Thread thread = new Thread(runnable);
        // Daemon threads do not keep the JVM running at exit.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * One running query: posts the query and hands each change that arrives to the callback.
     */
    private final class QueryStream<D> implements Runnable, Closable {

        private final Query<D> query;
        private final Callback<D> callback;
        private final ErrorCallback errorCallback;
        /**
         * Set on the stream thread and read by close() on another thread, hence volatile.
         */
        private volatile HttpURLConnection http;
        /**
         * Written by close() and read by the read loop and the catch block on the stream thread.
         */
        private volatile boolean closed;

        QueryStream(Query<D> queryParam, Callback<D> callbackParam, ErrorCallback errorCallbackParam) {
            this.query = queryParam;
            this.callback = callbackParam;
            this.errorCallback = errorCallbackParam;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void run() {
            try {
                http = open(nodeUrl + "/query");
                http.setDoOutput(true);
                // Closing the output stream finishes the request body before the response code is
                // read.
                ObjectOutputStream out = new ObjectOutputStream(http.getOutputStream());
                out.writeObject(query);
                out.close();
                // Any status but 200 becomes an IOException carrying the error body, which the
                // catch block hands to errorCallback.
                if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + http.getResponseCode() + ": "
                            + CharStreams.toString(new InputStreamReader(http.getErrorStream(), StandardCharsets.UTF_8)));
                }
                ObjectInputStream in = new ObjectInputStream(http.getInputStream());
                // Stops at the null that ends the stream or once closed is set; a change read
                // after close() is dropped.
                for (Object change = in.readObject(); change != null && !closed; change = in.readObject()) {
                    callback.callback((D) change);
                }
            }
            catch (IOException | ClassNotFoundException e) {
                // A query closed by its caller ends with a broken stream, which is no error.
                if (!closed) {
                    errorCallback.error(e);
                }
            }
            finally {
                // Runs on every exit, so the stream always disconnects and leaves openQueries.
                close();
            }
        }

        @Override
        public void close() {
            // Set before disconnecting, so the read failure that the disconnect causes in run()
            // counts as a close and not as an error.
            closed = true;
            // http is still null if close() comes before run() opens it; run() then still posts
            // the query, but the closed check keeps every change from the callback.
            if (http != null) {
                http.disconnect();
            }
            synchronized (openQueries) {
                // A second close() only repeats the disconnect, and removing an absent element
                // changes nothing.
                openQueries.remove(this);
            }
        }
    }
}
