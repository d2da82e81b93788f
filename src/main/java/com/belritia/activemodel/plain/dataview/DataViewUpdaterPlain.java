/*
 * Merges DataViewChanges into a DataViewPlain, so each change sets only the values it carries and
 * leaves the others as they were.
 */
package com.belritia.activemodel.plain.dataview;

import com.google.common.collect.Maps;
import com.belritia.openaccess.dataview.DataViewChange;

import java.util.Map;

/**
 * Applies DataViewChanges to DataViewPlain instances.
 */
public final class DataViewUpdaterPlain {

    private DataViewUpdaterPlain() {
    }

    /**
     * Writes the change's headline and cell values into the view, adding the rows it names.
     */
    public static void updateDataView(DataViewPlain view, DataViewChange change) {
        // Headlines with the same name are overwritten; all others stay.
        view.headlines.putAll(change.getHeadlines());
        for (Map.Entry<String, Map<String, String>> row : change.getRows().entrySet()) {
            // A row seen for the first time gets an empty ordered cell map, and then cells merge:
            // row r {c1=a} plus a change r {c2=b} gives {c1=a, c2=b}.
            if (!view.rows.containsKey(row.getKey())) {
                view.rows.put(row.getKey(), Maps.<String, String>newLinkedHashMap());
            }
            view.rows.get(row.getKey()).putAll(row.getValue());
        }
    }
}
