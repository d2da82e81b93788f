package com.belritia.openaccess.dataview;

import com.google.common.collect.Maps;
import com.belritia.activemodel.plain.dataview.DataViewPlain;
import com.belritia.activemodel.plain.dataview.DataViewUpdaterPlain;
import com.belritia.openaccess.common.DataTracker;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Holds data relevant to multiple DataViews for multiple sources/sourceIds. Callbacks are supplied
 * with a single DataViewChange at a time, for a single DataView. This class allows multiple
 * DataView changes to be issued against multiple DataViews for multiple sources/sourceIds.
 */
public final class DataViewTracker implements DataTracker<DataView, DataViewChange> {

    /**
     * Keyed by sourceId. A view is created on the first change for an id and kept for the
     * tracker's lifetime.
     */
    private final Map<String, DataView> data = Maps.newHashMap();


    @Override
    public DataView update(DataViewChange change) {
        // The sourceId is the map key, so a change without one cannot be routed to a view.
        String sourceId = change.getSourceId();
        if (sourceId == null) {
            throw new IllegalArgumentException("Missing sourceId in change");
        }
        if (!data.containsKey(sourceId)) {
            data.put(sourceId, new DataViewPlain());
        }
        DataView ret = data.get(sourceId);
        // This cast holds because only DataViewPlain instances are ever put into the map.
        DataViewUpdaterPlain.updateDataView((DataViewPlain) ret, change);

        // Manually set sourceId on returned data
        if ("".equals(ret.getId())) {
            ((DataViewPlain) ret).setId(sourceId);
        }

        // This is the instance stored in the map, so later updates for the same sourceId keep
        // changing it.
        return ret;
    }

    @Override
    public int size() {
        // Counts distinct sourceIds seen, not rows within the views.
        return getDataViews().size();
    }

    /**
     * @return An unmodifiable view of data.values().
     */
    public Collection<DataView> getDataViews() {
        return Collections.unmodifiableCollection(data.values());
    }
}
