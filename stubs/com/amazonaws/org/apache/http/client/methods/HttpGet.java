// Stand-in for the Apache HttpGet that the AWS Android SDK repackaged (com.amazonaws.org.apache.http.client.methods): httpclient 4.5's HttpGet.
package com.amazonaws.org.apache.http.client.methods;

public class HttpGet extends org.apache.http.client.methods.HttpGet {

    public HttpGet(String uri) {
        super(uri);
    }
}
