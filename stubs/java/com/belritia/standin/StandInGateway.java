package com.belritia.standin;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.belritia.openaccess.Query;
import com.belritia.openaccess.dataset.DataSetChange;
import com.belritia.openaccess.dataset.DataSetQuery;
import com.belritia.openaccess.dataview.DataViewChange;
import com.belritia.openaccess.xpath.XPath;
import com.belritia.openaccess.xpath.XPathBuilder;
import com.belritia.openaccess.xpath.XPathParser;
import com.belritia.openaccess.xpath.XPathStep;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the gateway server, which can't be had here. It serves the HTTP protocol of the
 * library's client (OpenAccess) on localhost, answering queries from a data file instead of live
 * monitoring data: a GET of "/" answers that the node is live; a query posted to "/query" selects
 * the file's dataviews that its xpath names and streams their changes, ended by a null.
 *
 * <p/>
 * The data file holds lines of fields split by "|": "view|gateway|probe|managedEntity|sampler
 * name|sampler type|dataview name" starts a dataview, "headline|name|value" sets one of its
 * headlines, "columns|row name column|column|..." names its columns and "row|name|value|..." adds a
 * row. Other lines are ignored.
 */
public final class StandInGateway {

    private StandInGateway() {
    }

    /**
     * Starts the stand-in: arguments are the port and the data file.
     */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Stand-in gateway on http://localhost:" + server.getAddress().getPort());
    }

    /**
     * Serves the data file on the given port of localhost, 0 for a free one.
     *
     * @return The running server.
     */
    public static HttpServer start(int port, String dataFile) throws IOException {
        final List<View> views = read(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.createContext("/query", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(views, exchange);
            }
        });
        server.start();
        return server;
    }

    private static void answer(List<View> views, HttpExchange exchange) throws IOException {
        Query<?> query;
        XPath xpath;
        try {
            query = (Query<?>) new ObjectInputStream(exchange.getRequestBody()).readObject();
            xpath = XPathParser.parse(query.getXPath());
        }
        catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
        catch (IllegalArgumentException e) {
            byte[] message = Throwables.getRootCause(e).getMessage().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(400, message.length);
            exchange.getResponseBody().write(message);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, 0);
        ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody());
        for (View view : views) {
            if (view.matches(xpath)) {
                out.writeObject(query instanceof DataSetQuery
                        ? new DataSetChange(ImmutableList.of(view.path))
                        : new DataViewChange(view.path, view.headlines, view.rows));
                out.flush();
            }
        }
        out.writeObject(null);
        out.close();
    }

    private static List<View> read(String dataFile) throws IOException {
        List<View> views = Lists.newArrayList();
        String[] columns = null;
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\|", -1);
            View view = views.isEmpty() ? null : views.get(views.size() - 1);
            switch (fields[0]) {
                case "view":
                    views.add(new View(Arrays.copyOfRange(fields, 1, 7)));
                    break;
                case "headline":
                    view.headlines.put(fields[1], fields[2]);
                    break;
                case "columns":
                    columns = fields;
                    break;
                case "row":
                    Map<String, String> cells = Maps.newLinkedHashMap();
                    for (int i = 2; i < fields.length; i++) {
                        cells.put(columns[i], fields[i]);
                    }
                    view.rows.put(fields[1], cells);
                    break;
                default:
                    break;
            }
        }
        return views;
    }

    /**
     * One dataview of the data file.
     */
    private static final class View {

        /** Gateway, probe, managedEntity, sampler name, sampler type and dataview name. */
        private final String[] names;
        private final String path;
        private final Map<String, String> headlines = Maps.newLinkedHashMap();
        private final Map<String, Map<String, String>> rows = Maps.newLinkedHashMap();

        View(String[] namesParam) {
            this.names = namesParam;
            this.path = XPathBuilder.xpath().gateway(names[0]).probe(names[1]).entity(names[2])
                    .sampler(names[3], names[4]).view(names[5]).get();
        }

        boolean matches(XPath xpath) {
            XPathStep sampler = xpath.sampler();
            return matches(xpath.gateway(), 0) && matches(xpath.probe(), 1) && matches(xpath.entity(), 2)
                    && matches(sampler, 3) && matches(xpath.view(), 5)
                    && (sampler == null || sampler.type() == null || sampler.type().equals(names[4]));
        }

        private boolean matches(XPathStep step, int index) {
            return step == null || step.name() == null || step.name().equals(names[index]);
        }
    }
}
