package com.belritia.openaccess.synchronous;

import com.belritia.openaccess.ConnectionParameters;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Entry point to create a connection. In most cases you should create a connection via
 * OpenAccess. All SynchronousConnection instances created by this class are
 * connected before being returned to you since the class is synchronous.
 */
public class SynchronousOpenAccess {

    /**
     * Connect by http url, blocks until connected.
     * @param url To connect to a cluster use comma-separated address values (e.g. http(s)://hostname1:8080,hostname2:8080), or it
     * will only maintain an active connection to one node of the cluster.
     * @return The connection.
     * @throws InterruptedException
     */
    public static SynchronousConnection connect(String url, long timeout, TimeUnit unit) throws InterruptedException {
        // On timeout or error, connect closes the connection and throws ConnectException, so only
        // connected instances are returned.
        SynchronousConnection conn = new SynchronousConnection();
        conn.connect(url, timeout, unit);
        return conn;
    }

    /**
     * Connect using Server URL Rules (SURLs), blocking until all have connected
     * @return The connection.
     * @throws InterruptedException
     */
    public static SynchronousConnection connect(Set<ConnectionParameters> parametersSet, long timeout, TimeUnit unit) throws InterruptedException {
        // Returns only once the reported statuses match one CONNECTED status per parameter entry.
        // A timeout or error closes the connection and throws instead.
        SynchronousConnection conn = new SynchronousConnection();
        conn.connect(parametersSet, timeout, unit);
        return conn;
    }
}
