package com.mingle.inbox.net;

/**
 * Work of an upload task: getJsonStringFromServer runs in the background, processData then gets
 * its result on the main thread.
 */
public interface GetDataFromServer {
    public String getJsonStringFromServer(String... params);

    public void processData(String result);
}
