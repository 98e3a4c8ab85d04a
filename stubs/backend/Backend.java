// Stand-in for the app's servers (REST APIs, S3 and media hosts, sign-in APIs, Pusher): one in-memory server on 127.0.0.1 ports 80 and 443.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Port 80 serves plain HTTP. Port 443 ends TLS and hands each connection on, unencrypted, to port
 * 80, or to the Pusher websocket server when the request asks for a websocket upgrade.
 * Run it alone with main(); the JVM needs -Djavax.net.ssl.trustStore (the keystore in stubs/,
 * which also holds the server key) and its password.
 */
public class Backend {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final Object LOCK = new Object();
    /** The messages sent from the app's feedback message center (the Apptentive stand-in). */
    private static final List<JsonObject> FEEDBACK = new ArrayList<JsonObject>();
    private static boolean started;
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }
    });

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend listening on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }

    public static List<JsonObject> feedback() {
        synchronized (LOCK) {
            return new ArrayList<JsonObject>(FEEDBACK);
        }
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.setExecutor(POOL);
        http.start();
        int wsPort = freePort(loopback);
        PusherServer.start(new InetSocketAddress(loopback, wsPort));
        startTls(loopback, wsPort);
        started = true;
    }

    private static int freePort(InetAddress address) throws IOException {
        ServerSocket s = new ServerSocket(0, 1, address);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    private static void startTls(InetAddress loopback, final int wsPort) throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore", "stubs/backend.jks");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        FileInputStream in = new FileInputStream(path);
        store.load(in, password);
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        final SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(443, 50, loopback);
        POOL.execute(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        final Socket client = server.accept();
                        POOL.execute(new Runnable() {
                            public void run() {
                                forward(client, wsPort);
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
    }

    /** Reads the request head to choose the inner server, then copies bytes both ways. */
    private static void forward(final Socket client, int wsPort) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                head.write(b);
                byte[] h = head.toByteArray();
                int n = h.length;
                if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') {
                    break;
                }
            }
            String text = head.toString("ISO-8859-1").toLowerCase(Locale.ROOT);
            boolean websocket = text.contains("upgrade: websocket");
            // The S3 client reads the ETag header by its exact name, which HttpServer writes as "Etag".
            final boolean s3 = text.matches("(?s).*\r\nhost: [^\r]*s3\\.amazonaws\\.com.*");
            final Socket inner = new Socket("127.0.0.1", websocket ? wsPort : 80);
            inner.getOutputStream().write(head.toByteArray());
            POOL.execute(new Runnable() {
                public void run() {
                    pipe(inner, client, s3);
                }
            });
            pipe(client, inner, false);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void pipe(Socket from, Socket to, boolean fixETag) {
        byte[] buffer = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (fixETag) {
                    byte[] fixed = new String(buffer, 0, n, "ISO-8859-1").replace("\r\nEtag: ", "\r\nETag: ").getBytes("ISO-8859-1");
                    out.write(fixed);
                } else {
                    out.write(buffer, 0, n);
                }
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed
        }
        close(from);
        close(to);
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        Call c = new Call(ex);
        try {
            synchronized (LOCK) {
                if (c.host.equals("api.example")) {
                    JustSayHiApi.handle(c);
                } else if (c.host.equals("inbox.example")) {
                    InboxApi.handle(c);
                } else if (c.host.equals("chat.example")) {
                    ChatRoomService.handle(c);
                } else if (c.host.equals("graph.facebook.com") || c.host.equals("api.instagram.com")) {
                    SocialApis.handle(c);
                } else if (c.host.equals("api.amplitude.com")) {
                    c.bytes("text/plain", "success".getBytes("UTF-8"));
                } else if (c.host.equals("api.apptentive.com") && c.is("POST", "messages")) {
                    FEEDBACK.add(c.json());
                    c.empty();
                } else {
                    MediaStore.handle(c);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Any handler exception, including on the Facebook and Instagram hosts, answers 500
            // with a top-level message field. The Graph API itself nests its error message inside
            // an error object.
            c.fail(500, String.valueOf(e));
        }
        if (c.status == 0) {
            c.fail(404, "Not found: " + c.method + " " + c.path);
        }
        byte[] out = c.out == null ? new byte[0] : c.out;
        ex.getResponseHeaders().set("Content-Type", c.type);
        for (Map.Entry<String, String> e : c.headers.entrySet()) {
            ex.getResponseHeaders().set(e.getKey(), e.getValue());
        }
        if (out.length == 0) {
            ex.sendResponseHeaders(c.status, -1);
        } else {
            ex.sendResponseHeaders(c.status, out.length);
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String time(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** One request and the answer being built for it. */
    static class Call {
        final String method;
        final String host;
        final String path;
        final String[] seg;
        final Map<String, String> query = new HashMap<String, String>();
        final byte[] body;
        final Map<String, String> headers = new HashMap<String, String>();
        final String contentType;
        int status;
        String type = "application/json";
        byte[] out;

        Call(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            path = ex.getRequestURI().getRawPath();
            seg = path.replaceAll("^/+|/+$", "").split("/");
            parseForm(ex.getRequestURI().getRawQuery(), query);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            contentType = ct == null ? "" : ct;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            body = bytes.toByteArray();
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, "UTF-8"), query);
            }
        }

        private static void parseForm(String raw, Map<String, String> into) throws IOException {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }

        boolean is(String m, String pattern) {
            if (!method.equals(m)) {
                return false;
            }
            String[] p = pattern.replaceAll("^/+", "").split("/");
            if (p.length != seg.length) {
                return false;
            }
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*") ? !seg[i].matches("-?\\d+") : !p[i].equals(seg[i])) {
                    return false;
                }
            }
            return true;
        }

        int id(int index) {
            return Integer.parseInt(seg[index]);
        }

        JsonObject json() {
            if (body.length == 0 || contentType.startsWith("application/x-www-form-urlencoded")) {
                return new JsonObject();
            }
            JsonElement e = JsonParser.parseString(new String(body, java.nio.charset.StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** A parameter from the query, the form or the JSON body. */
        String param(String name) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            JsonElement e = json().get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        int intParam(String name) {
            String v = param(name);
            return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
        }

        void reply(Object answer) {
            status = 200;
            out = GSON.toJson(answer).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }

        /** For the Callback<Void> endpoints: Retrofit needs an empty body there. */
        void empty() {
            status = 200;
            out = null;
        }

        void bytes(String contentType, byte[] data) {
            status = 200;
            type = contentType;
            out = data;
        }

        void fail(int code, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("message", message);
            status = code;
            type = "application/json";
            out = GSON.toJson(o).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }

        void fail(String message) {
            fail(422, message);
        }
    }
}
