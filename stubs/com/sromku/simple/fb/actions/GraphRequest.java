// Part of the Simple Facebook stand-in: one GET to the graph host off the main thread, answered on it.
package com.sromku.simple.fb.actions;

import android.os.Handler;
import android.os.Looper;

import com.sromku.simple.fb.listeners.OnActionListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class GraphRequest<T> {
    private final OnActionListener<T> listener;

    protected GraphRequest(OnActionListener<T> listener) {
        this.listener = listener;
    }

    protected abstract T parse(JSONObject json) throws JSONException;

    public void execute(final String url) {
        listener.onThinking();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable answer;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    final int status = conn.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        conn.disconnect();
                        answer = new Runnable() {
                            @Override
                            public void run() {
                                listener.onFail("HTTP " + status + " from " + url);
                            }
                        };
                    } else {
                        JSONObject json = new JSONObject(read(conn.getInputStream()));
                        final T result = parse(json);
                        JSONObject paging = json.optJSONObject("paging");
                        final String next = paging == null ? null : paging.optString("next", null);
                        answer = new Runnable() {
                            @Override
                            public void run() {
                                listener.setCursor(next == null ? null : new Cursor<T>(GraphRequest.this, next));
                                listener.onComplete(result);
                            }
                        };
                    }
                } catch (final IOException | JSONException e) {
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            listener.onException(e);
                        }
                    };
                }
                main.post(answer);
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
