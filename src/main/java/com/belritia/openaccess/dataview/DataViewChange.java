/*
 * A serializable update for one data view, named by sourceId, that carries only the headline and
 * cell values to set; DataViewUpdaterPlain merges such values into a DataViewPlain.
 */
package com.belritia.openaccess.dataview;

import com.google.common.collect.ImmutableMap;

import java.io.Serializable;
import java.util.Map;

/**
 * A change to the DataView of one source: the headline and cell values that it sets.
 */
public final class DataViewChange implements Serializable {

    /**
     * Fixed, so that both ends of the stream agree on the serialized form.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Not checked here, so a null id is accepted; TrackerTest expects DataViewTracker to refuse
     * it.
     */
    private final String sourceId;
    private final ImmutableMap<String, String> headlines;
    private final ImmutableMap<String, Map<String, String>> rows;

    /**
     * @param sourceIdParam The xpath of the view that changes.
     * @param headlinesParam The headline values it sets, by headline name.
     * @param rowsParam The cell values it sets, by row name and then column name.
     */
    public DataViewChange(String sourceIdParam, Map<String, String> headlinesParam,
                          Map<String, Map<String, String>> rowsParam) {
        this.sourceId = sourceIdParam;
        // Copies the outer maps, so later edits to the caller's maps do not alter this change;
        // Guava rejects null keys and values.
        this.headlines = ImmutableMap.copyOf(headlinesParam);
        this.rows = ImmutableMap.copyOf(rowsParam);
    }

    /**
     * @return The xpath of the view that changes.
     */
    public String getSourceId() {
        return sourceId;
    }

    /**
     * @return The headline values it sets, by headline name.
     */
    public Map<String, String> getHeadlines() {
        return headlines;
    }

    /**
     * @return The cell values it sets, by row name and then column name.
     */
    public Map<String, Map<String, String>> getRows() {
        return rows;
    }
}
