package com.mingle.justsayhi.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookAlbumActivityTest {

    @Test
    public void aChosenAlbumPhotoIsDownloadedAndReturnedAsTheResultFile() throws Exception {
        final byte[] photo = new byte[100000];
        for (int i = 0; i < photo.length; i++) {
            photo[i] = (byte) i;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/photo.jpg", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, photo.length);
                OutputStream out = exchange.getResponseBody();
                out.write(photo);
                out.close();
            }
        });
        server.start();
        try {
            FacebookAlbumActivity activity = Robolectric.buildActivity(FacebookAlbumActivity.class).setup().get();
            Intent chosen = new Intent().putExtra("com.mingle.justsayhi.FACEBOOK_PHOTO_URL",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/photo.jpg");
            // 1 is the activity's request code for the album photo screen.
            activity.onActivityResult(1, Activity.RESULT_OK, chosen);
            long deadline = System.currentTimeMillis() + 10000;
            while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            File file = new File(shadowOf(activity).getResultIntent().getData().getPath());
            assertArrayEquals(photo, Files.readAllBytes(file.toPath()));
        } finally {
            server.stop(0);
        }
    }
}
