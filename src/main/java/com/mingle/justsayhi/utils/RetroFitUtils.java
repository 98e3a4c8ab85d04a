package com.mingle.justsayhi.utils;

import com.google.gson.Gson;
import com.mingle.inbox.model.MingleErrorMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit.client.Response;

/**
 * Reads the body of a Retrofit answer, mostly the error body {"message": "..."}.
 */
public class RetroFitUtils {

    /**
     * The whole body as UTF-8 text. A null response or body throws, as callers expect.
     */
    public static String getBodyString(Response response) throws IOException {
        InputStream in = response.getBody().in();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static MingleErrorMessage getMessageInfo(String body) {
        return new Gson().fromJson(body, MingleErrorMessage.class);
    }
}
