package com.mingle.inbox.net;

import android.content.Context;
import android.os.AsyncTask;

import com.mingle.inbox.InboxReTroFitConnector;
import com.mingle.inbox.utils.RetroFitUtils;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Uploads the media of an inbox message in the background through its GetDataFromServer; with a
 * message id, publishes that message to its conversation once the upload is done.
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
        if (message_id > 0) {
            Map<String, String> param = RetroFitUtils.defaultParams();
            param.put("user_id", "" + user_id);
            InboxReTroFitConnector.inboxApi.requestBroadcastNewMessage(message_id, param, new Callback<Void>() {
                @Override
                public void success(Void aVoid, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
        if (getDataFromServer != null) {
            getDataFromServer.processData(result);
        }
    }
}
