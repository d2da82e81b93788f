/*
 * Exercises the synchronous API end to end against HTTP servers started by StandInGateway: one
 * serves the sample data, and the other serves a one-view file written at class setup. Each test
 * gets a fresh SynchronousConnection and Request to the first server, which are closed afterwards.
 * The tests cover preferred-size success and timeout, data view contents, xpath rejection, a
 * failed connect and one connection spanning both servers.
 */
package com.belritia.openaccess.synchronous;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.belritia.openaccess.ConnectionParameters;
import com.belritia.openaccess.dataset.DataSet;
import com.belritia.openaccess.dataset.DataSetQuery;
import com.belritia.openaccess.dataview.DataView;
import com.belritia.openaccess.dataview.DataViewQuery;
import com.belritia.openaccess.xpath.XPathBuilder;
import com.belritia.standin.StandInGateway;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs the library against stand-in gateways, as a user calls it.
 */
public class SynchronousOpenAccessTest {

    /**
     * In seconds; used as the timeout for connect, close and most requests.
     */
    private static final long WAIT = 5;
    /**
     * The expected ids of probe1's two views in the sample data, built the same way as a query's
     * xpath.
     */
    private static final String PROBE1_CPU = XPathBuilder.xpath().gateway("GW1").probe("probe1").entity("server1")
            .sampler("cpu", "CPU").view("cpu").get();
    private static final String PROBE1_DISK = XPathBuilder.xpath().gateway("GW1").probe("probe1").entity("server1")
            .sampler("disk", "Disk").view("disk").get();

    private static HttpServer gateway;
    private static HttpServer otherGateway;
    private SynchronousConnection connection;
    private Request request;

    @BeforeClass
    public static void startGateways() throws Exception {
        // Port 0 lets the system choose a free port, and url() reads the real one back.
        gateway = StandInGateway.start(0, "stubs/sample-data.txt");
        File otherData = File.createTempFile("other-gateway", ".txt");
        // deleteOnExit removes the temporary file when the JVM exits.
        otherData.deleteOnExit();
        // The last test expects this view line to appear as gateway GW2, probe p, entity e,
        // sampler s of type T and view v.
        Files.write(otherData.toPath(), "view|GW2|p|e|s|T|v\nheadline|h|1\n".getBytes(StandardCharsets.UTF_8));
        otherGateway = StandInGateway.start(0, otherData.getPath());
    }

    @AfterClass
    public static void stopGateways() {
        gateway.stop(0);
        otherGateway.stop(0);
    }

    @Before
    public void connect() throws Exception {
        connection = SynchronousOpenAccess.connect(url(gateway), WAIT, TimeUnit.SECONDS);
        request = new Request(connection);
    }

    @After
    public void close() throws Exception {
        connection.close(WAIT, TimeUnit.SECONDS);
    }

    private static String url(HttpServer server) {
        return "http://localhost:" + server.getAddress().getPort();
    }

    @Test
    public void dataSetQueryIsSuccessOnlyOnceThePreferredSizeIsReached() throws Exception {
        DataSetQuery query = new DataSetQuery(XPathBuilder.xpath().probe("probe1").view().get());
        // A preferred size of 2 is met by probe1's two views, so Success comes with both ids in
        // order.
        Response<DataSet> reached = request.execute(query, 2, WAIT, TimeUnit.SECONDS);
        assertEquals(Response.Status.Success, reached.getStatus());
        assertEquals(ImmutableList.of(PROBE1_CPU, PROBE1_DISK), reached.getData().getItems());

        // Three items cannot arrive within one second, so the status is Timeout, but the two items
        // that did arrive are still returned.
        Response<DataSet> notReached = request.execute(query, 3, 1, TimeUnit.SECONDS);
        assertEquals(Response.Status.Timeout, notReached.getStatus());
        assertEquals(ImmutableList.of(PROBE1_CPU, PROBE1_DISK), notReached.getData().getItems());
    }

    @Test
    public void dataViewQueryReturnsTheMatchingViews() throws Exception {
        // With a preferred size of 1, the first matching view is enough.
        Response<Collection<DataView>> response = request.execute(
                new DataViewQuery(XPathBuilder.xpath().sampler("disk", "Disk").view().get()), 1, WAIT, TimeUnit.SECONDS);
        assertEquals(Response.Status.Success, response.getStatus());
        DataView view = response.getData().iterator().next();
        assertEquals(PROBE1_DISK, view.getId());
        assertEquals(ImmutableMap.of("samplingStatus", "OK"), view.getHeadlines());
        // Rows are keyed by row name, and each maps column names to cell text.
        assertEquals(ImmutableMap.of("/", ImmutableMap.of("percentageUsed", "40 %", "freeSpace", "12 GB"),
                "/data", ImmutableMap.of("percentageUsed", "75 %", "freeSpace", "50 GB")), view.getRows());
    }

    @Test
    public void rejectedXPathEndsInRequestException() throws Exception {
        try {
            // "bogus" is not a valid step, and the parser's unknown-step message is expected
            // inside the RequestException.
            request.execute(new DataViewQuery("/geneos/bogus"), 1, 1, TimeUnit.SECONDS);
            // Reached only if no exception is thrown.
            fail();
        }
        catch (Request.RequestException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("unknown step \"bogus\""));
        }
    }

    @Test(expected = SynchronousConnection.ConnectException.class)
    public void connectWhereNothingListensFails() throws Exception {
        // Binding port 0 and then closing the socket leaves a port number where nothing listens.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        SynchronousOpenAccess.connect("http://localhost:" + socket.getLocalPort(), WAIT, TimeUnit.SECONDS);
    }

    @Test
    public void setConnectionQueriesEveryGatewayAndCloses() throws Exception {
        // A set of two ConnectionParameters connects to both servers at once.
        SynchronousConnection both = SynchronousOpenAccess.connect(ImmutableSet.of(
                new ConnectionParameters(url(gateway)), new ConnectionParameters(url(otherGateway))),
                WAIT, TimeUnit.SECONDS);
        // The preferred size of 4 counts the items from both servers together.
        Response<DataSet> response = new Request(both).execute(
                new DataSetQuery(XPathBuilder.xpath().view().get()), 4, WAIT, TimeUnit.SECONDS);
        assertEquals(Response.Status.Success, response.getStatus());
        assertTrue(response.getData().getItems().contains(
                XPathBuilder.xpath().gateway("GW2").probe("p").entity("e").sampler("s", "T").view("v").get()));
        // Closed here because @After closes only the per-test connection.
        both.close(WAIT, TimeUnit.SECONDS);
    }
}
