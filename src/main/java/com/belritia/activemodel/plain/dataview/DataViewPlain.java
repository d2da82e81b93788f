/*
 * Holds the id, headlines and rows of one data view; DataViewUpdaterPlain writes the maps
 * directly, while readers get read-only views of them.
 */
package com.belritia.activemodel.plain.dataview;

import com.google.common.collect.Maps;
import com.belritia.openaccess.dataview.DataView;

import java.util.Collections;
import java.util.Map;

/**
 * A mutable DataView, which DataViewUpdaterPlain fills from changes. Its id is "" until set.
 */
public final class DataViewPlain implements DataView {

    private String id = "";
    /**
     * Package-private so DataViewUpdaterPlain can write it; LinkedHashMap keeps names in the order
     * they first arrived.
     */
    final Map<String, String> headlines = Maps.newLinkedHashMap();
    final Map<String, Map<String, String>> rows = Maps.newLinkedHashMap();

    @Override
    public String getId() {
        return id;
    }

    /**
     * @param idParam The view's id.
     */
    public void setId(String idParam) {
        this.id = idParam;
    }

    @Override
    public Map<String, String> getHeadlines() {
        // An unmodifiable view rather than a copy, so it shows later updates.
        return Collections.unmodifiableMap(headlines);
    }

    @Override
    public Map<String, Map<String, String>> getRows() {
        return Collections.unmodifiableMap(rows);
    }
}
