/*
 * Checks each tracker's update() against expected results: data sets grow by appending items, data
 * views merge changes into one view per source id, and command output is appended.
 */
package com.belritia.openaccess.common;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.belritia.openaccess.commands.CommandExecutionChange;
import com.belritia.openaccess.commands.CommandExecutionTracker;
import com.belritia.openaccess.dataset.DataSetChange;
import com.belritia.openaccess.dataset.DataSetTracker;
import com.belritia.openaccess.dataview.DataView;
import com.belritia.openaccess.dataview.DataViewChange;
import com.belritia.openaccess.dataview.DataViewTracker;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * Applies changes through each tracker's update().
 */
public class TrackerTest {

    /**
     * Empty rows, so that a change carries only headlines.
     */
    private static final Map<String, Map<String, String>> NO_ROWS = Collections.emptyMap();

    @Test
    public void dataSetTrackerAddsEachChangesItems() {
        DataSetTracker tracker = new DataSetTracker();
        // Two changes of one and two items give three items in arrival order, and size() is
        // expected to count them.
        tracker.update(new DataSetChange(ImmutableList.of("/a")));
        tracker.update(new DataSetChange(ImmutableList.of("/b", "/c")));
        assertEquals(ImmutableList.of("/a", "/b", "/c"), tracker.getDataSet().getItems());
        assertEquals(3, tracker.size());
    }

    @Test(expected = IllegalArgumentException.class)
    public void dataViewTrackerRefusesChangeWithoutSourceId() {
        // A null source id is expected to throw IllegalArgumentException from update().
        new DataViewTracker().update(new DataViewChange(null, ImmutableMap.of("h", "1"), NO_ROWS));
    }

    @Test
    public void dataViewTrackerUpdatesOneViewPerSourceId() {
        DataViewTracker tracker = new DataViewTracker();
        DataView first = tracker.update(new DataViewChange("/v", ImmutableMap.of("h", "1"),
                ImmutableMap.<String, Map<String, String>>of("r", ImmutableMap.of("c1", "a"))));
        // With the same source id "/v", the same view object is expected back, with headline h
        // replaced by "2" and row r holding both c1 and c2.
        DataView second = tracker.update(new DataViewChange("/v", ImmutableMap.of("h", "2"),
                ImmutableMap.<String, Map<String, String>>of("r", ImmutableMap.of("c2", "b"))));
        assertSame(first, second);
        assertEquals(1, tracker.size());
        assertEquals("/v", second.getId());
        assertEquals(ImmutableMap.of("h", "2"), second.getHeadlines());
        assertEquals(ImmutableMap.of("r", ImmutableMap.of("c1", "a", "c2", "b")), second.getRows());
    }

    @Test
    public void commandExecutionTrackerAppendsOutput() {
        CommandExecutionTracker tracker = new CommandExecutionTracker();
        tracker.update(new CommandExecutionChange("ab"));
        // "ab" followed by "c" gives "abc"; size() is expected to be 3 here, the length of that
        // content.
        assertEquals("abc", tracker.update(new CommandExecutionChange("c")).getContent());
        assertEquals(3, tracker.size());
    }
}
