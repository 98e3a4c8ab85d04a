// Stand-in for the Facebook Graph API and the Instagram API as the sign-in stand-ins read them: a test account's profile, albums and photos, kept in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class SocialApis {
    /** The access token the sign-in stand-ins hand out for the test account. */
    public static final String TEST_TOKEN = "test-account-token";
    /** The token the Instagram sign-in stand-in hands out for the same test account. */
    public static final String INSTAGRAM_TOKEN = "test-instagram-token";
    private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private static final Map<String, byte[]> pictures = new LinkedHashMap<String, byte[]>();
    private static int nextId = 1000;

    static class Account {
        String id;
        String name;
        final Map<String, String> albums = new LinkedHashMap<String, String>();
        final Map<String, List<String>> albumPhotos = new LinkedHashMap<String, List<String>>();
    }

    static {
        Account test = new Account();
        test.id = String.valueOf(nextId++);
        test.name = "Test Account";
        accounts.put(TEST_TOKEN, test);
        accounts.put(INSTAGRAM_TOKEN, test);
        addPhoto(TEST_TOKEN, "Profile Pictures", jpeg(new Color(200, 60, 60)));
        addPhoto(TEST_TOKEN, "Profile Pictures", jpeg(new Color(60, 160, 60)));
        addPhoto(TEST_TOKEN, "Holidays", jpeg(new Color(60, 60, 200)));
    }

    /** Adds a JPEG to the account's album (made when new); answers the photo id. */
    public static String addPhoto(String token, String album, byte[] jpeg) {
        synchronized (Backend.LOCK) {
            Account account = accounts.get(token);
            String albumId = null;
            for (Map.Entry<String, String> e : account.albums.entrySet()) {
                if (e.getValue().equals(album)) {
                    albumId = e.getKey();
                }
            }
            if (albumId == null) {
                albumId = String.valueOf(nextId++);
                account.albums.put(albumId, album);
                account.albumPhotos.put(albumId, new ArrayList<String>());
            }
            String photoId = String.valueOf(nextId++);
            account.albumPhotos.get(albumId).add(photoId);
            pictures.put(photoId, jpeg);
            return photoId;
        }
    }

    static void handle(Backend.Call c) {
        String pictureId = c.seg.length >= 2 && c.seg[c.seg.length - 1].equals("picture") ? c.seg[c.seg.length - 2] : null;
        if (pictures.containsKey(pictureId)) {
            // A photo's picture is public: its URL is handed out without a token.
            c.bytes("image/jpeg", pictures.get(pictureId));
            return;
        }
        Account account = accounts.get(c.param("access_token"));
        boolean graph = c.host.equals("graph.facebook.com");
        if (account == null) {
            JsonObject error = new JsonObject();
            JsonObject detail = new JsonObject();
            detail.addProperty("message", "Invalid OAuth access token.");
            detail.addProperty("code", 190);
            // Facebook's error also carries a type of OAuthException, which is left out here;
            // Instagram's legacy API put error_type, a code of 400 and error_message in meta
            // rather than these Facebook fields.
            error.add(graph ? "error" : "meta", detail);
            c.reply(error);
            c.status = 400;
        } else if (graph && c.is("GET", "me")) {
            JsonObject me = new JsonObject();
            me.addProperty("id", account.id);
            me.addProperty("name", account.name);
            c.reply(me);
        } else if (graph && c.is("GET", "me/albums")) {
            JsonArray data = new JsonArray();
            for (Map.Entry<String, String> e : account.albums.entrySet()) {
                JsonObject album = new JsonObject();
                album.addProperty("id", e.getKey());
                album.addProperty("name", e.getValue());
                data.add(album);
            }
            // Only data is sent, without the paging object of cursors and next links that Graph
            // list responses carry.
            c.reply(page(data));
        } else if (graph && c.seg.length == 2 && c.seg[1].equals("photos") && account.albumPhotos.containsKey(c.seg[0])) {
            JsonArray data = new JsonArray();
            for (String id : account.albumPhotos.get(c.seg[0])) {
                JsonObject photo = new JsonObject();
                photo.addProperty("id", id);
                JsonArray images = new JsonArray();
                // Each photo lists a single 64-pixel image here, while Graph lists several sizes
                // of the photo with their real dimensions.
                images.add(image("https://graph.facebook.com/" + id + "/picture", 64));
                photo.add("images", images);
                data.add(photo);
            }
            c.reply(page(data));
        } else if (graph && c.seg.length == 2 && c.seg[1].equals("picture")) {
            String id = account.albumPhotos.containsKey(c.seg[0]) && !account.albumPhotos.get(c.seg[0]).isEmpty()
                    ? account.albumPhotos.get(c.seg[0]).get(0) : c.seg[0];
            if (pictures.containsKey(id)) {
                c.bytes("image/jpeg", pictures.get(id));
            }
        } else if (!graph && c.is("GET", "v1/users/self/media/recent")) {
            JsonArray data = new JsonArray();
            for (List<String> photos : account.albumPhotos.values()) {
                for (String id : photos) {
                    JsonObject post = new JsonObject();
                    post.addProperty("id", id);
                    post.addProperty("type", "image");
                    JsonObject images = new JsonObject();
                    String url = "https://api.instagram.com/v1/media/" + id + "/picture";
                    // The three sizes all point at the same 64-pixel picture here, while Instagram
                    // served them at 150, 320 and 640 pixels, and no pagination object is sent.
                    images.add("thumbnail", image(url, 64));
                    images.add("low_resolution", image(url, 64));
                    images.add("standard_resolution", image(url, 64));
                    post.add("images", images);
                    data.add(post);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            c.reply(answer);
        }
    }

    private static JsonObject page(JsonArray data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static JsonObject image(String url, int size) {
        JsonObject o = new JsonObject();
        o.addProperty("source", url);
        o.addProperty("url", url);
        o.addProperty("width", size);
        o.addProperty("height", size);
        return o;
    }

    private static byte[] jpeg(Color color) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
