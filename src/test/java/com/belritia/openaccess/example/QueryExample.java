/*
 * A command-line example of the synchronous API: it connects with a two-second timeout and runs a
 * DataSetQuery and a DataViewQuery on the same xpath through one Request. It prints the status and
 * data of each response and then closes. Connect and request failures print their message instead.
 */
package com.belritia.openaccess.example;

import com.belritia.openaccess.dataset.DataSet;
import com.belritia.openaccess.dataset.DataSetQuery;
import com.belritia.openaccess.dataview.DataView;
import com.belritia.openaccess.dataview.DataViewQuery;
import com.belritia.openaccess.synchronous.Request;
import com.belritia.openaccess.synchronous.Response;
import com.belritia.openaccess.synchronous.SynchronousConnection;
import com.belritia.openaccess.synchronous.SynchronousOpenAccess;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

/**
 * Example of the library's use: connects to the gateway url given, queries the data set and the
 * dataviews of the xpath given, prints both responses and closes.
 */
public final class QueryExample {

    /**
     * The preferred result count passed to each execute; as SynchronousOpenAccessTest shows, a
     * response is Success only once that many items arrive, and otherwise it is Timeout with the
     * data received so far.
     */
    private static final int PREFERRED_SIZE = 10;
    private static final long TIMEOUT_SECONDS = 2;

    private QueryExample() {
    }

    /**
     * @param args The gateway url, e.g. http://localhost:8080, and an xpath.
     */
    public static void main(String[] args) throws InterruptedException {
        try {
            SynchronousConnection connection = SynchronousOpenAccess.connect(args[0], TIMEOUT_SECONDS, TimeUnit.SECONDS);
            // One Request serves both queries on the same connection; args[1] is the xpath for
            // both.
            Request request = new Request(connection);

            Response<DataSet> dataSet = request.execute(new DataSetQuery(args[1]), PREFERRED_SIZE,
                    TIMEOUT_SECONDS, TimeUnit.SECONDS);
            System.out.println("DataSetQuery: " + dataSet.getStatus());
            // Items are printed even on Timeout, since the response then still carries what
            // arrived.
            for (String item : dataSet.getData().getItems()) {
                System.out.println("  " + item);
            }

            Response<Collection<DataView>> views = request.execute(new DataViewQuery(args[1]), PREFERRED_SIZE,
                    TIMEOUT_SECONDS, TimeUnit.SECONDS);
            System.out.println("DataViewQuery: " + views.getStatus());
            for (DataView view : views.getData()) {
                System.out.println("  " + view.getId());
                System.out.println("    headlines " + view.getHeadlines());
                System.out.println("    rows " + view.getRows());
            }

            connection.close(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }
        catch (SynchronousConnection.ConnectException | Request.RequestException e) {
            System.out.println(e.getMessage());
        }
    }
}
