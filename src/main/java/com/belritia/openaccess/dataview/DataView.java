package com.belritia.openaccess.dataview;

import java.util.Map;

/**
 * A view of a gateway: its headlines and its table of rows.
 */
public interface DataView {

    /**
     * @return The view's id, the xpath of its source.
     */
    String getId();

    /**
     * @return The headline values by headline name.
     */
    Map<String, String> getHeadlines();

    /**
     * @return The rows by row name, each holding its cell values by column name.
     */
    Map<String, Map<String, String>> getRows();
}
