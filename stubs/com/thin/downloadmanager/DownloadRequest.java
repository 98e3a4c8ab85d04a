// Stand-in for ThinDownloadManager's DownloadRequest (com.thin.downloadmanager): what to fetch, where to put it, whom to tell.
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {

    /** Requests run in the order they are added; every caller asks for HIGH. */
    public enum Priority {
        HIGH
    }

    final Uri uri;
    Uri destinationUri;
    Priority priority;
    DownloadStatusListener listener;
    volatile boolean cancelled;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }
}
