package com.mingle.inbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.mingle.global.net.AmazonS3Connector;
import com.mingle.inbox.utils.PusherHelper;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackendWiringTest {
    // Before the Application is made, so that its Pusher connections find the server.
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void s3UploadIsServedByTheMediaHost() throws Exception {
        byte[] video = "not really an mp4".getBytes("UTF-8");
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("video/mp4");
        metadata.setContentLength(video.length);
        AmazonS3Connector.getS3Client().putObject(
                new PutObjectRequest("jsh-staging", "user_7/v.mp4", new ByteArrayInputStream(video), metadata));
        assertArrayEquals(video, read("http://cdn.example/user_7/v.mp4"));
    }

    @Test
    public void storedInboxMessageArrivesOverPusher() throws Exception {
        final BlockingQueue<String> events = new ArrayBlockingQueue<String>(10);
        PusherHelper.getInstance().connect(new ConnectionEventListener() {
            public void onConnectionStateChange(ConnectionStateChange change) {
            }

            public void onError(String message, String code, Exception e) {
                events.add("error " + message);
            }
        }, ConnectionState.ALL);
        String a = post("https://api.example/users/login", "{\"device_id\":\"wiring-a\"}");
        String b = post("https://api.example/users/login", "{\"device_id\":\"wiring-b\"}");
        int inboxA = inboxId(a);
        int inboxB = inboxId(b);
        PusherHelper.getInstance().subscribe("user_" + inboxB, new ChannelEventListener() {
            public void onSubscriptionSucceeded(String channel) {
                events.add("subscribed");
            }

            public void onEvent(String channel, String event, String data) {
                events.add(event + " " + data);
            }
        }, "inbox_message_created");
        assertEquals("subscribed", events.poll(10, TimeUnit.SECONDS));
        String message = post("https://inbox.example/messages",
                "{\"user_id\":" + inboxA + ",\"user_ids\":[\"" + inboxB + "\"],\"message\":{\"content\":\"Hi there\"}}");
        int id = inboxId(message.replace("\"id\":", "\"inbox_user_id\":"));
        read("https://inbox.example/messages/" + id + "/broadcast?user_id=" + inboxA);
        String event = events.poll(10, TimeUnit.SECONDS);
        assertTrue(event, event.startsWith("inbox_message_created") && event.contains("Hi there"));
    }

    private static int inboxId(String json) {
        return com.google.gson.JsonParser.parseString(json).getAsJsonObject().get("inbox_user_id").getAsInt();
    }

    private static String post(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        OutputStream out = c.getOutputStream();
        out.write(json.getBytes("UTF-8"));
        out.close();
        return new String(body(c.getInputStream()), "UTF-8");
    }

    private static byte[] read(String url) throws Exception {
        return body(new URL(url).openStream());
    }

    private static byte[] body(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
