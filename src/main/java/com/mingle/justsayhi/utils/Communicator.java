/*
 * Fetches a URL with a blocking HTTP GET and returns the response body as text.
 */
package com.mingle.justsayhi.utils;

import android.util.Log;

import com.amazonaws.org.apache.http.HttpResponse;
import com.amazonaws.org.apache.http.client.HttpClient;
import com.amazonaws.org.apache.http.client.methods.HttpGet;
import com.amazonaws.org.apache.http.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Communicator {

    /**
     * Returns an empty string on any failure instead of throwing; each line read gets the platform
     * line separator appended, so a two-line body also gains a separator after its last line.
     */
    public String executeHttpGet(String URL) throws Exception {
        BufferedReader in = null;
        HttpClient client = null;
        try {
            client = new DefaultHttpClient();
            HttpGet request;
            request = new HttpGet(URL);
            request.setHeader("Content-Type", "text/plain; charset=utf-8");
            HttpResponse response = client.execute(request);
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            in.close();
            String result = sb.toString();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path; the connection manager is shut down so each call's client
            // releases its connections.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.d("BBB", e.toString());
                }
            }
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return "";
    }
}
