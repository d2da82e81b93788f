package com.belritia.openaccess;

/**
 * Something open that can be closed, such as a running query.
 */
public interface Closable {

    /**
     * Closes it; closing twice has no further effect.
     */
    void close();
}
