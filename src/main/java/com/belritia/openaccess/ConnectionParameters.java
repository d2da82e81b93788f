/*
 * Splits a gateway url into its scheme and its comma-separated host:port list, which
 * HttpConnection recombines into one url per node.
 */
package com.belritia.openaccess;

import com.google.common.base.Preconditions;

/**
 * The address of one gateway, given as a url of the form http(s)://host1:port1,host2:port2, whose
 * nodes are tried in order.
 */
public final class ConnectionParameters {

    private static final String SCHEME_END = "://";

    private final String scheme;
    private final String hostsAndPorts;

    /**
     * @param urlParam The url, e.g. http://host1:8080,host2:8080.
     */
    public ConnectionParameters(String urlParam) {
        int schemeEnd = urlParam.indexOf(SCHEME_END);
        // Rejects a url with no "://" (index -1) and one with nothing before it (index 0).
        Preconditions.checkArgument(schemeEnd > 0, "Not an http(s) url: %s", urlParam);
        this.scheme = urlParam.substring(0, schemeEnd);
        this.hostsAndPorts = urlParam.substring(schemeEnd + SCHEME_END.length());
    }

    /**
     * @return The comma-separated host:port list, e.g. "host1:8080,host2:8080".
     */
    public String getHostsAndPorts() {
        return hostsAndPorts;
    }

    String getScheme() {
        return scheme;
    }
}
