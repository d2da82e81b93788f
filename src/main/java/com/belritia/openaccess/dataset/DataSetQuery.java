/*
 * A serializable query whose xpath HttpConnection sends unchanged to the gateway, which answers
 * with DataSetChanges.
 */
package com.belritia.openaccess.dataset;

import com.belritia.openaccess.Query;

/**
 * Queries the xpaths of the items that an xpath selects.
 */
public final class DataSetQuery implements Query<DataSetChange> {

    /**
     * Fixed, so that client and gateway agree on the serialized form.
     */
    private static final long serialVersionUID = 1L;

    private final String xpath;

    /**
     * @param xpathParam The xpath string, as XPathBuilder.get() returns it.
     */
    public DataSetQuery(String xpathParam) {
        // Stored unparsed; nothing is checked on construction.
        this.xpath = xpathParam;
    }

    @Override
    public String getXPath() {
        return xpath;
    }
}
