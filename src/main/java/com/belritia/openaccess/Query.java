package com.belritia.openaccess;

import java.io.Serializable;

/**
 * A query sent to a gateway, which answers with a stream of changes.
 *
 * @param <C> The type of change the query receives.
 */
public interface Query<C> extends Serializable {

    /**
     * @return The xpath string that selects the queried items.
     */
    String getXPath();
}
