package com.mingle.inbox.net;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Uploads the media of an inbox message in the background through its GetDataFromServer.
 */
public class InboxMediaUploadAsynTask extends AsyncTask<String, Void, String> {
    protected Context context;
    private GetDataFromServer getDataFromServer;
    // The message and the sender (inbox user id) the upload belongs to.
    private int message_id;
    private int user_id;

    public InboxMediaUploadAsynTask(Context context) {
        this.context = context;
    }

    public void setGetDataFromServer(GetDataFromServer getDataFromServer) {
        this.getDataFromServer = getDataFromServer;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    @Override
    protected String doInBackground(String... params) {
        return getDataFromServer == null ? null : getDataFromServer.getJsonStringFromServer(params);
    }

    @Override
    protected void onPostExecute(String result) {
        if (getDataFromServer != null) {
            getDataFromServer.processData(result);
        }
    }
}
