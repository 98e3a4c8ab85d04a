// Stand-in for the Apache DefaultHttpClient that the AWS Android SDK repackaged (com.amazonaws.org.apache.http.impl.client): hands on to httpclient 4.5.
package com.amazonaws.org.apache.http.impl.client;

import com.amazonaws.org.apache.http.HttpResponse;
import com.amazonaws.org.apache.http.client.HttpClient;
import com.amazonaws.org.apache.http.client.methods.HttpGet;
import com.amazonaws.org.apache.http.conn.ClientConnectionManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sends the SDK's GET requests through an httpclient 4.5 client built with useSystemProperties, so
 * proxy and similar system properties apply, which Apache's DefaultHttpClient ignores; the
 * response passed back exposes only its entity.
 */
public class DefaultHttpClient implements HttpClient {

    // httpclient's own TLS factory can't load where Android's legacy org.apache.http.conn.ssl
    // classes come first, so TLS goes through the platform's socket factory.
    private static final LayeredConnectionSocketFactory TLS = new LayeredConnectionSocketFactory() {
        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            Socket plain = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                plain.bind(localAddress);
            }
            plain.connect(remoteAddress, connectTimeout);
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException {
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            SSLParameters parameters = ssl.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(parameters);
            ssl.startHandshake();
            return ssl;
        }
    };

    private final CloseableHttpClient client = HttpClients.custom().useSystemProperties().setSSLSocketFactory(TLS).build();

    @Override
    public HttpResponse execute(HttpGet request) throws IOException {
        final org.apache.http.HttpResponse response = client.execute(request);
        return new HttpResponse() {
            @Override
            public HttpEntity getEntity() {
                return response.getEntity();
            }
        };
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        // Apache's client returns its one connection manager. Here each call builds a new wrapper,
        // and its shutdown closes the whole client and drops any IOException.
        return new ClientConnectionManager() {
            @Override
            public void shutdown() {
                try {
                    client.close();
                } catch (IOException ignored) {
                }
            }
        };
    }
}
