/*
 * A serializable query whose xpath selects data views; the gateway answers with DataViewChanges.
 */
package com.belritia.openaccess.dataview;

import com.belritia.openaccess.Query;

/**
 * Queries the dataviews that an xpath selects, with their headlines and cells.
 */
public final class DataViewQuery implements Query<DataViewChange> {

    /**
     * Fixed, so that client and gateway agree on the serialized form.
     */
    private static final long serialVersionUID = 1L;

    private final String xpath;

    /**
     * @param xpathParam The xpath string, as XPathBuilder.get() returns it.
     */
    public DataViewQuery(String xpathParam) {
        this.xpath = xpathParam;
    }

    @Override
    public String getXPath() {
        return xpath;
    }
}
