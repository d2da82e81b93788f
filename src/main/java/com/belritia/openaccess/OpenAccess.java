/*
 * Entry points that build HttpConnections from urls. The set variant makes one connection per
 * gateway and wraps them in a ConnectionGroup, which sends each query to all of them and merges
 * their changes into one callback.
 */
package com.belritia.openaccess;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

/**
 * Connects to gateways over HTTP. Each connect returns its Connection at once and connects in the
 * background: the status callback gets CONNECTED once a node has answered, and CLOSED on close();
 * the error callback gets the failure when no node answers.
 */
public final class OpenAccess {

    private OpenAccess() {
    }

    /**
     * Connects to one gateway, using the first of its nodes that answers.
     *
     * @param url http(s)://host1:port1,host2:port2,..., the nodes of one gateway.
     * @return The connection, still connecting.
     */
    public static Connection connect(String url, Callback<Connection.Status> statusCallback, ErrorCallback errorCallback) {
        // The ConnectionParameters constructor throws IllegalArgumentException for a url without
        // "://" before any thread starts.
        return new HttpConnection(new ConnectionParameters(url), statusCallback, errorCallback);
    }

    /**
     * Connects to each gateway of the set. Each one's statuses are reported one at a time, with its
     * host:port list. Queries run on all of them.
     *
     * @return The connection to all of them, still connecting.
     */
    public static Connection connect(Set<ConnectionParameters> parametersSet,
                                     final Callback<ConnectionStatus> statusCallback, ErrorCallback errorCallback) {
        ImmutableList.Builder<Connection> connections = ImmutableList.builder();
        for (final ConnectionParameters parameters : parametersSet) {
            // Each gateway's status is wrapped with its own host:port list: gateways "h1:8080" and
            // "h2:8080" yield ConnectionStatus("h1:8080", CONNECTED) and
            // ConnectionStatus("h2:8080", CONNECTED), in whichever order they connect.
            connections.add(new HttpConnection(parameters, new Callback<Connection.Status>() {
                @Override
                public void callback(Connection.Status status) {
                    // Locks on the caller's callback because each gateway calls in from its own
                    // connect thread.
                    synchronized (statusCallback) {
                        statusCallback.callback(new ConnectionStatus(parameters.getHostsAndPorts(), status));
                    }
                }
            }, errorCallback));
        }
        return new ConnectionGroup(connections.build());
    }

    /**
     * Runs each query on all of its connections, handing their changes to the callback one at a
     * time.
     */
    private static final class ConnectionGroup implements Connection {

        private final List<Connection> connections;

        ConnectionGroup(List<Connection> connectionsParam) {
            this.connections = connectionsParam;
        }

        @Override
        public <D> Closable execute(Query<D> query, final Callback<D> callback, ErrorCallback errorCallback) {
            // The synchronized callback locks this wrapper, of which there is one per execute
            // call, so the changes of one query arrive one at a time from all gateways; separate
            // queries are not serialized against each other.
            Callback<D> serialCallback = new Callback<D>() {
                @Override
                public synchronized void callback(D change) {
                    callback.callback(change);
                }
            };
            final List<Closable> queries = Lists.newArrayList();
            for (Connection connection : connections) {
                // Every gateway gets the same error callback, so a failure on one gateway is
                // reported without stopping the others.
                queries.add(connection.execute(query, serialCallback, errorCallback));
            }
            // Closing the result ends the query on every gateway.
            return new Closable() {
                @Override
                public void close() {
                    for (Closable query : queries) {
                        query.close();
                    }
                }
            };
        }

        @Override
        public void close() {
            for (Connection connection : connections) {
                // Each connection reports CLOSED through its own wrapped status callback.
                connection.close();
            }
        }
    }
}
