/*
 * Pairs a gateway's host:port list with its status, so that a callback serving several gateways
 * can tell them apart; equality covers both fields.
 */
package com.belritia.openaccess;

import com.google.common.base.Objects;

/**
 * The status of one of the gateways of a connection, named by its host:port list.
 */
public final class ConnectionStatus {

    private final String hostsAndPorts;
    private final Connection.Status status;

    /**
     * @param hostsAndPortsParam The gateway's host:port list, as ConnectionParameters gives it.
     * @param statusParam The gateway's status.
     */
    public ConnectionStatus(String hostsAndPortsParam, Connection.Status statusParam) {
        this.hostsAndPorts = hostsAndPortsParam;
        this.status = statusParam;
    }

    /**
     * @return The gateway's status.
     */
    public Connection.Status getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object other) {
        // Also false for null, since instanceof fails on it.
        if (!(other instanceof ConnectionStatus)) {
            return false;
        }
        ConnectionStatus that = (ConnectionStatus) other;
        // Enum constants are singletons, so == compares the statuses.
        return hostsAndPorts.equals(that.hostsAndPorts) && status == that.status;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal statuses hash alike.
        return Objects.hashCode(hostsAndPorts, status);
    }
}
