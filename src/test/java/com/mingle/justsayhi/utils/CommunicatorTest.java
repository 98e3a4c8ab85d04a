/*
 * Serves one fixed two-line body from a JDK HttpServer on a free loopback port and calls
 * Communicator.executeHttpGet against it. The result must join the lines with the platform line
 * separator and add one after the last line. Once the server is stopped, the same call must give
 * an empty string rather than throw.
 */
package com.mingle.justsayhi.utils;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommunicatorTest {

    @Test
    public void getReturnsTheBodyLineByLineAndEmptyWhenTheServerIsGone() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 asks for the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/json/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "{\"country_name\":\n\"France\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/json/";
        String nl = System.getProperty("line.separator");
        try {
            // The "\n" in the body becomes the platform separator, and a trailing separator is
            // added, so "a\nb" reads back as "a", separator, "b", separator.
            assertEquals("{\"country_name\":" + nl + "\"France\"}" + nl, new Communicator().executeHttpGet(url));
        } finally {
            server.stop(0);
        }
        // After stop(0) the connection fails, and the call must absorb that failure.
        assertEquals("", new Communicator().executeHttpGet(url));
    }
}
