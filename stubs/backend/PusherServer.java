// Stand-in for Pusher's websocket service (protocol 5): subscriptions to public channels and the events the backend publishes.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PusherServer extends WebSocketServer {
    private static PusherServer server;
    private final Map<String, Set<WebSocket>> channels = new HashMap<String, Set<WebSocket>>();
    private int sockets;
    private final java.util.concurrent.CountDownLatch bound = new java.util.concurrent.CountDownLatch(1);

    private PusherServer(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
    }

    /** Returns once the server listens. */
    static void start(InetSocketAddress address) throws InterruptedException {
        server = new PusherServer(address);
        server.setDaemon(true);
        server.start();
        server.bound.await(10, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Sends the event to every connection subscribed to the channel; data is sent as a JSON string. */
    static void publish(String channel, String event, Object data) {
        if (server == null) {
            return;
        }
        String message = frame(event, channel, Backend.GSON.toJson(data));
        synchronized (server.channels) {
            Set<WebSocket> subscribers = server.channels.get(channel);
            if (subscribers != null) {
                for (WebSocket socket : subscribers) {
                    if (socket.isOpen()) {
                        socket.send(message);
                    }
                }
            }
        }
    }

    private static String frame(String event, String channel, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("event", event);
        if (channel != null) {
            o.addProperty("channel", channel);
        }
        o.addProperty("data", data);
        return o.toString();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        JsonObject data = new JsonObject();
        synchronized (channels) {
            sockets++;
            data.addProperty("socket_id", sockets + "." + conn.hashCode());
        }
        data.addProperty("activity_timeout", 120);
        conn.send(frame("pusher:connection_established", null, data.toString()));
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // A message that is not a JSON object with an event field throws here, where Pusher
        // answers with a pusher:error event instead.
        JsonObject o = JsonParser.parseString(message).getAsJsonObject();
        String event = o.get("event").getAsString();
        JsonElement data = o.get("data");
        if (data != null && data.isJsonPrimitive()) {
            data = JsonParser.parseString(data.getAsString());
        }
        if (event.equals("pusher:ping")) {
            conn.send(frame("pusher:pong", null, "{}"));
            return;
        }
        String channel = data != null && data.isJsonObject() && data.getAsJsonObject().has("channel")
                ? data.getAsJsonObject().get("channel").getAsString() : null;
        if (channel == null) {
            return;
        }
        synchronized (channels) {
            // Any channel name is subscribed without an auth signature here, whereas Pusher
            // requires one for private- and presence- channels and sends member data on presence
            // subscriptions.
            if (event.equals("pusher:subscribe")) {
                Set<WebSocket> subscribers = channels.get(channel);
                if (subscribers == null) {
                    subscribers = new HashSet<WebSocket>();
                    channels.put(channel, subscribers);
                }
                subscribers.add(conn);
                conn.send(frame("pusher_internal:subscription_succeeded", channel, "{}"));
            } else if (event.equals("pusher:unsubscribe") && channels.containsKey(channel)) {
                channels.get(channel).remove(conn);
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (channels) {
            for (Set<WebSocket> subscribers : channels.values()) {
                subscribers.remove(conn);
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        bound.countDown();
    }
}
