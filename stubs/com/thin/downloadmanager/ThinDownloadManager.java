// Stand-in for ThinDownloadManager (com.thin.downloadmanager): HTTP downloads into files on a thread pool, callbacks on the main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger lastId = new AtomicInteger();
    private final List<DownloadRequest> pending = new ArrayList<DownloadRequest>();

    public ThinDownloadManager(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "ThinDownloadManager");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /** Queues the request and returns its id, the one its listener callbacks carry. */
    public int add(final DownloadRequest request) {
        final int id = lastId.incrementAndGet();
        synchronized (pending) {
            pending.add(request);
        }
        // Requests start in the order they are added, whatever priority they were given. The
        // ThinDownloadManager library queues them by priority instead, so there a HIGH request
        // runs ahead of lower ones already waiting.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(id, request);
                } finally {
                    synchronized (pending) {
                        pending.remove(request);
                    }
                }
            }
        });
        return id;
    }

    /** Stops every queued and running request; a cancelled request calls its listener no more. */
    public void cancelAll() {
        synchronized (pending) {
            for (DownloadRequest request : pending) {
                request.cancelled = true;
            }
            pending.clear();
        }
    }

    /** Cancels every request and stops the pool's threads; the manager takes no more requests. */
    public void release() {
        cancelAll();
        executor.shutdownNow();
    }

    private void download(int id, DownloadRequest request) {
        if (request.cancelled) {
            return;
        }
        File destination = new File(request.destinationUri.getPath());
        // The file appears under its name only when complete, since callers take an existing
        // file for a finished download.
        File part = new File(destination.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                // The error code passed to onDownloadFailed here is the bare HTTP status, and it
                // is -1 for the I/O and file errors below. The library passes its own ERROR_
                // constants from DownloadManager instead.
                postFailed(id, request, code, "HTTP " + code + " " + connection.getResponseMessage());
                return;
            }
            long total = connection.getContentLengthLong();
            File dir = destination.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            long done = 0;
            int lastProgress = -1;
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (request.cancelled) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (total > 0 && progress != lastProgress) {
                        lastProgress = progress;
                        postProgress(id, request, total, done, progress);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (request.cancelled) {
                part.delete();
                return;
            }
            destination.delete();
            if (part.renameTo(destination)) {
                postComplete(id, request);
            } else {
                part.delete();
                postFailed(id, request, -1, "cannot write " + destination);
            }
        } catch (IOException e) {
            part.delete();
            postFailed(id, request, -1, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void postComplete(final int id, final DownloadRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.cancelled && request.listener != null) {
                    request.listener.onDownloadComplete(id);
                }
            }
        });
    }

    private void postFailed(final int id, final DownloadRequest request, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.cancelled && request.listener != null) {
                    request.listener.onDownloadFailed(id, code, message);
                }
            }
        });
    }

    private void postProgress(final int id, final DownloadRequest request, final long total, final long done,
                              final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.cancelled && request.listener != null) {
                    request.listener.onProgress(id, total, done, progress);
                }
            }
        });
    }
}
