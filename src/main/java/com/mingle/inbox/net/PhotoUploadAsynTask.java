/*
 * Adds an optional blocking spinner around the upload done by the parent task.
 */
package com.mingle.inbox.net;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Uploads one photo of an inbox message, optionally behind a progress dialog.
 */
public class PhotoUploadAsynTask extends InboxMediaUploadAsynTask {
    private boolean showLoading;
    private ProgressDialog progressDialog;

    public PhotoUploadAsynTask(Context context, boolean showLoading) {
        super(context);
        this.showLoading = showLoading;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created only on request; otherwise progressDialog stays null and
        // onPostExecute skips dismissal.
        if (showLoading) {
            progressDialog = ProgressDialog.show(context, null, null, true);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The dialog is gone before the parent broadcasts the message and hands the result to
        // processData.
        super.onPostExecute(result);
    }
}
