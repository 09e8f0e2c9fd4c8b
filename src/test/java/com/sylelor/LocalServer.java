package com.sylelor;

import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves 127.0.0.1:80, where src/test/hosts points the code's hosts, answers 200 and keeps (and
 * logs) each request as "METHOD host/path?query body".
 */
public final class LocalServer {
    /**
     * Guarded by its own monitor; the handler adds to it and notifies, and next() waits on it.
     */
    private static final List<String> REQUESTS = new ArrayList<String>();
    /**
     * Created once and reused for the rest of the JVM.
     */
    private static HttpServer sServer;

    /** Starts once; forgets the requests kept so far. */
    public static void start() throws IOException {
        if (sServer == null) {
            // Port 80 may need elevated rights; creation failures reach the caller as IOException.
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            sServer.createContext("/", exchange -> {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String request = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                        + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body);
                Log.i("LocalServer", request);
                synchronized (REQUESTS) {
                    REQUESTS.add(request);
                    // notifyAll wakes any next() that is waiting for this request.
                    REQUESTS.notifyAll();
                }
                // Status 200 with length -1 sends an empty body, which is all the app's requests
                // get back.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            sServer.start();
        }
        synchronized (REQUESTS) {
            // Cleared on each start, so a case sees only the requests made after it called start.
            REQUESTS.clear();
        }
    }

    /** The first kept request that contains part, waiting up to 10 s for it; null when none came. */
    public static String next(String part) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        synchronized (REQUESTS) {
            // left is recomputed after each wakeup, so notifications for other requests do not
            // extend the 10 s limit.
            for (long left = 10000; left > 0; left = end - System.currentTimeMillis()) {
                for (Iterator<String> i = REQUESTS.iterator(); i.hasNext(); ) {
                    String request = i.next();
                    if (request.contains(part)) {
                        // Removing the match means two equal requests are returned by two separate
                        // calls, oldest first.
                        i.remove();
                        return request;
                    }
                }
                // wait releases the lock so the handler can add requests meanwhile.
                REQUESTS.wait(left);
            }
        }
        return null;
    }
}
