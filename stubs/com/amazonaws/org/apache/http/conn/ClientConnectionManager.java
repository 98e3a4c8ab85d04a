// Stand-in for the Apache ClientConnectionManager that the AWS Android SDK repackaged (com.amazonaws.org.apache.http.conn): closes a client's connections.
package com.amazonaws.org.apache.http.conn;

public interface ClientConnectionManager {

    void shutdown();
}
