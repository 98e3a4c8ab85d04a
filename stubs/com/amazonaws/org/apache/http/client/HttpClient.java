// Stand-in for the Apache HttpClient that the AWS Android SDK repackaged (com.amazonaws.org.apache.http.client): runs a GET and closes its connections.
package com.amazonaws.org.apache.http.client;

import com.amazonaws.org.apache.http.HttpResponse;
import com.amazonaws.org.apache.http.client.methods.HttpGet;
import com.amazonaws.org.apache.http.conn.ClientConnectionManager;

import java.io.IOException;

public interface HttpClient {

    HttpResponse execute(HttpGet request) throws IOException;

    ClientConnectionManager getConnectionManager();
}
