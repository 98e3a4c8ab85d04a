// Stand-in for the app's own server (https://api.example, ReTroFitConnector): device login, users, media, votes, flags, lists and the phone confirmation, kept in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class JustSayHiApi {
    static final int PAGE = 12;
    static final Map<Integer, JsonObject> users = new LinkedHashMap<Integer, JsonObject>();
    private static final Map<Integer, JsonObject> media = new LinkedHashMap<Integer, JsonObject>();
    private static final Map<Integer, Set<Integer>> likes = new HashMap<Integer, Set<Integer>>();
    private static final Map<Integer, String[]> codes = new HashMap<Integer, String[]>();
    static final List<JsonObject> flags = new ArrayList<JsonObject>();
    static final List<JsonObject> notifications = new ArrayList<JsonObject>();
    static final List<JsonObject> vendors = new ArrayList<JsonObject>();
    private static int nextUser = 1;
    private static int nextMedia = 1;
    private static final Random random = new Random();

    /**
     * Stands in for the SMS gateway: an SMS received at the app's number confirms the account whose
     * confirmation code follows its "#". Answers whether one was confirmed.
     */
    public static boolean receiveSms(String body) {
        synchronized (Backend.LOCK) {
            String code = body == null || body.indexOf('#') < 0 ? "" : body.substring(body.lastIndexOf('#') + 1).trim();
            for (JsonObject u : users.values()) {
                if (code.equals(InboxApi.str(u, "confirmation_code"))) {
                    u.addProperty("user_status", "confirmed");
                    return true;
                }
            }
            return false;
        }
    }

    /** The confirmation code last sent to the user's phone (it goes nowhere else), or null. */
    public static String confirmationCode(int userId) {
        synchronized (Backend.LOCK) {
            return codes.containsKey(userId) ? codes.get(userId)[1] : null;
        }
    }

    static void handle(Backend.Call c) {
        if (c.is("POST", "users/login")) {
            c.reply(userJson(login(c.param("device_id"), c.query.get("app_name"))));
            return;
        }
        if (c.is("GET", "room_users")) {
            // The chat room's mute looks room users up without a token.
            c.reply(lookUp(c));
            return;
        }
        JsonObject me = caller(c);
        if (me == null) {
            c.fail("Invalid device or auth token");
            return;
        }
        int myId = me.get("id").getAsInt();
        if (c.seg[0].equals("users") && c.seg.length > 1 && c.id(1) != myId) {
            c.fail("Not allowed for another user");
        } else if (c.is("GET", "users/*")) {
            c.reply(userJson(me));
        } else if (c.is("PUT", "users/*")) {
            updateUser(me, c.json());
            c.reply(userJson(me));
        } else if (c.is("DELETE", "users/*")) {
            deleteUser(myId);
            c.empty();
        } else if (c.is("GET", "users/*/confirmation_status")) {
            if ("confirmed".equals(InboxApi.str(me, "user_status"))) {
                JsonObject o = new JsonObject();
                o.addProperty("confirmed", true);
                c.reply(o);
            } else {
                c.fail("Your phone number is not confirmed yet");
            }
        } else if (c.is("POST", "users/*/confirmation_code")) {
            String phone = c.param("phone_number");
            if (phone == null || !phone.matches("\\+?[0-9 ()-]{4,20}")) {
                c.fail("Invalid phone number");
            } else {
                codes.put(myId, new String[]{phone, String.format("%04d", random.nextInt(10000))});
                c.empty();
            }
        } else if (c.is("POST", "users/*/verify_confirmation_code")) {
            String[] sent = codes.get(myId);
            if (sent == null || !sent[0].equals(c.param("phone_number")) || !sent[1].equals(c.param("confirmation_code"))) {
                c.fail("Invalid confirmation code");
            } else {
                codes.remove(myId);
                me.addProperty("user_status", "confirmed");
                me.addProperty("phone_number", sent[0]);
                if (c.param("name") != null && !c.param("name").isEmpty()) {
                    me.addProperty("name", c.param("name"));
                    InboxApi.renameUser(me.get("inbox_user_id").getAsInt(), c.param("name"));
                }
                c.empty();
            }
        } else if (c.is("PUT", "users/*/location")) {
            JsonObject body = c.json();
            for (String key : new String[]{"latitude", "longitude", "location", "country_code"}) {
                if (body.has(key)) {
                    me.add(key, body.get(key));
                }
            }
            c.empty();
        } else if (c.is("POST", "users/*/flag")) {
            if (!users.containsKey(c.intParam("flagged_user_id"))) {
                c.fail("No such user");
            } else {
                flag(myId, c.intParam("flagged_user_id"), 0, c.param("note"));
                c.empty();
            }
        } else if (c.is("POST", "users/*/unlock_fans")) {
            int days = c.param("transaction_id") == null ? 0 : purchaseDays(me, c.param("product_id"));
            if (days <= 0) {
                c.fail("No purchase given");
            } else {
                unlockFans(me, days, null);
                c.empty();
            }
        } else if (c.is("POST", "users/*/viewable_users")) {
            c.reply(viewable(me, c.json().get("excluded_user_ids")));
        } else if (c.is("GET", "users/*/likes") || c.is("GET", "users/*/fans") || c.is("GET", "users/*/friends")) {
            List<Integer> ids = list(myId, c.seg[2]);
            int page = Math.max(1, c.intParam("page"));
            JsonArray out = new JsonArray();
            for (int i = (page - 1) * PAGE; i < Math.min(ids.size(), page * PAGE); i++) {
                out.add(feedUser(users.get(ids.get(i))));
            }
            c.reply(out);
        } else if (c.is("GET", "users/*/feed_counts")) {
            c.reply(counts(myId, new JsonObject()));
        } else if (c.is("GET", "profiles") || c.is("GET", "profiles/by_ids")) {
            c.reply(lookUp(c));
        } else if (c.is("POST", "inbox_users")) {
            c.reply(usersBy("inbox_user_id", c.json().getAsJsonArray("inbox_user_ids"), true));
        } else if (c.is("POST", "push_notifications")) {
            JsonObject body = c.json();
            body.addProperty("from", myId);
            notifications.add(body);
            c.empty();
        } else if (c.is("POST", "vendors")) {
            if (c.param("vendor_code") == null || c.param("vendor_code").trim().isEmpty()) {
                c.fail("Please enter a vendor code");
            } else {
                JsonObject body = c.json();
                body.addProperty("user_id", myId);
                vendors.add(body);
                c.empty();
            }
        } else if (c.is("POST", "videos") || c.is("POST", "photos")) {
            c.reply(createMedia(me, c.seg[0].equals("videos"), c.json()));
        } else if (c.seg[0].equals("videos") || c.seg[0].equals("photos")) {
            mediaAction(c, me);
        }
    }

    /** The users of GET profiles (by room user ids), profiles/by_ids (by app user ids) and room_users. */
    private static JsonArray lookUp(Backend.Call c) {
        boolean byId = c.seg.length > 1;
        return usersBy(byId ? "id" : "room_user_id",
                JsonParser.parseString(byId ? "[" + c.param("ids") + "]" : c.param("room_user_ids")).getAsJsonArray(),
                c.seg[0].equals("room_users"));
    }

    /** The users whose field holds one of the ids, in the ids' order: as inbox and room screens show them, or as the feed does. */
    private static JsonArray usersBy(String field, JsonArray ids, boolean basic) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            for (JsonObject u : users.values()) {
                if (u.get(field).getAsInt() == id.getAsInt()) {
                    out.add(basic ? basicUser(u) : feedUser(u));
                }
            }
        }
        return out;
    }

    /** The days of fans that the channel sells as this product: a SKU ending in pay1, pay2, recurringpay1 or recurringpay2. */
    private static int purchaseDays(JsonObject me, String productId) {
        String sku = productId == null ? "" : productId.substring(productId.lastIndexOf('.') + 1).replace("_new", "");
        if (!sku.matches("(recurring)?pay[12]")) {
            return 0;
        }
        String key = "unlock_fans_by_" + (sku.startsWith("recurring") ? "recurring_" : "consumable_") + sku.charAt(sku.length() - 1) + "_duration";
        return me.getAsJsonObject("channel_setting").get(key).getAsInt();
    }

    /** Opens the user's fans for days from now; a free unlock also records how it was earned. */
    private static void unlockFans(JsonObject me, int days, String earnedBy) {
        me.addProperty("unlocked_fans", true);
        me.addProperty("unlocked_fans_at", Backend.now());
        me.addProperty("unlocked_fans_until", Backend.time(System.currentTimeMillis() + days * 24L * 3600 * 1000));
        if (earnedBy != null) {
            me.addProperty("unlocked_fans_by_" + earnedBy, true);
        }
    }

    /** The user whose auth token (or, for the login answer's first calls, device id) the request carries. */
    private static JsonObject caller(Backend.Call c) {
        String token = c.param("auth_token");
        String device = c.param("device_id");
        for (JsonObject u : users.values()) {
            if (token != null ? token.equals(InboxApi.str(u, "auth_token")) : device != null && device.equals(InboxApi.str(u, "device_id"))) {
                return u;
            }
        }
        return null;
    }

    /** Device login: the account of the device, made on its first login. */
    static JsonObject login(String deviceId, String channel) {
        if (deviceId == null || deviceId.isEmpty()) {
            return null;
        }
        for (JsonObject u : users.values()) {
            if (deviceId.equals(InboxApi.str(u, "device_id"))) {
                return u;
            }
        }
        JsonObject u = new JsonObject();
        int id = nextUser++;
        u.addProperty("id", id);
        u.addProperty("device_id", deviceId);
        u.addProperty("auth_token", UUID.randomUUID().toString());
        u.addProperty("created_at", Backend.now());
        u.addProperty("updated_at", Backend.now());
        u.addProperty("user_status", "unconfirmed");
        u.addProperty("level", "normal");
        u.addProperty("fans_feature_enabled", false);
        u.addProperty("confirmation_code", UUID.randomUUID().toString().substring(0, 8).toUpperCase(java.util.Locale.ROOT));
        u.addProperty("branchio_url", "https://app.example/invite/" + id);
        u.addProperty("inbox_user_id", InboxApi.createUser(String.valueOf(id), null));
        u.addProperty("room_user_id", 0);
        JsonObject channelSetting = new JsonObject();
        channelSetting.addProperty("id", 1);
        channelSetting.addProperty("name", channel);
        channelSetting.addProperty("looking_for_both_enabled", true);
        channelSetting.addProperty("media_preview_allowance", 5);
        channelSetting.add("available_gender", JsonParser.parseString("[\"male\",\"female\"]"));
        channelSetting.add("available_looking_for", JsonParser.parseString("[\"male\",\"female\",\"both\"]"));
        // One plain value for each setting the app reads: what unlocks fans and for how many days,
        // the store's prices, the Our network item, the help wizard, ads and analytics.
        channelSetting.addProperty("our_network_enabled", true);
        channelSetting.addProperty("inbox_confirm_account_required", false);
        channelSetting.addProperty("help_wizard_display_mode", 0);
        channelSetting.addProperty("location_forced", false);
        channelSetting.addProperty("force_primary_media_to_like", false);
        channelSetting.addProperty("aggressive_review_enabled", true);
        channelSetting.addProperty("aggressive_review_delay", 0);
        channelSetting.addProperty("sysop_review_enabled", false);
        channelSetting.addProperty("unlock_fans_by_consumable_1_duration", 7);
        channelSetting.addProperty("unlock_fans_by_consumable_1_price", "$1.99");
        channelSetting.addProperty("unlock_fans_by_consumable_2_duration", 30);
        channelSetting.addProperty("unlock_fans_by_consumable_2_price", "$4.99");
        channelSetting.addProperty("unlock_fans_by_recurring_1_duration", 0);
        channelSetting.addProperty("unlock_fans_by_recurring_2_duration", 0);
        channelSetting.addProperty("unlock_fans_by_video_duration", 3);
        channelSetting.addProperty("unlock_fans_by_review_duration", 2);
        channelSetting.addProperty("unlock_fans_by_invites_duration", 5);
        channelSetting.addProperty("admob_enabled", true);
        channelSetting.addProperty("admob_banner_enabled", true);
        channelSetting.addProperty("admob_hours_after_registration", 24);
        channelSetting.addProperty("admob_page_views_before_display", 5);
        channelSetting.addProperty("admob_interval_hours_of_displays", 1);
        channelSetting.addProperty("amplitude_enabled", true);
        channelSetting.addProperty("flurry_enabled", true);
        channelSetting.addProperty("mat_enabled", true);
        channelSetting.addProperty("yext_enabled", false);
        u.add("channel_setting", channelSetting);
        users.put(id, u);
        return u;
    }

    private static void updateUser(JsonObject me, JsonObject body) {
        for (String key : new String[]{"name", "gender", "religion", "looking_for", "looking_for_religions",
                "year_of_birth", "android_push_token", "latitude", "longitude"}) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                me.add(key, body.get(key));
            }
        }
        me.addProperty("updated_at", Backend.now());
        InboxApi.renameUser(me.get("inbox_user_id").getAsInt(), InboxApi.str(me, "name"));
    }

    private static void deleteUser(int id) {
        users.remove(id);
        likes.remove(id);
        for (Set<Integer> liked : likes.values()) {
            liked.remove(id);
        }
        for (JsonObject m : media.values()) {
            if (m.get("user_id").getAsInt() == id) {
                m.addProperty(m.has("video_status") ? "video_status" : "photo_status", "deleted");
            }
        }
    }

    private static void flag(int by, int user, int mediaId, String note) {
        JsonObject f = new JsonObject();
        f.addProperty("by", by);
        f.addProperty("user_id", user);
        f.addProperty("media_id", mediaId);
        f.addProperty("note", note);
        flags.add(f);
    }

    private static boolean flagged(int by, int user) {
        for (JsonObject f : flags) {
            if (f.get("by").getAsInt() == by && f.get("user_id").getAsInt() == user) {
                return true;
            }
        }
        return false;
    }

    static boolean likes(int a, int b) {
        return likes.containsKey(a) && likes.get(a).contains(b);
    }

    /** likes: users I like who don't like me back; fans: the reverse; friends: both ways. */
    private static List<Integer> list(int me, String kind) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int other : users.keySet()) {
            boolean mine = likes(me, other);
            boolean theirs = likes(other, me);
            if (kind.equals("likes") ? mine && !theirs : kind.equals("fans") ? theirs && !mine : mine && theirs) {
                ids.add(other);
            }
        }
        return ids;
    }

    private static JsonObject counts(int me, JsonObject into) {
        into.addProperty("like_users_count", list(me, "likes").size());
        into.addProperty("fans_count", list(me, "fans").size());
        into.addProperty("friends_count", list(me, "friends").size());
        return into;
    }

    private static boolean live(JsonObject m) {
        String status = InboxApi.str(m, m.has("video_status") ? "video_status" : "photo_status");
        return !"deleted".equals(status) && !"banned".equals(status);
    }

    private static JsonArray mediaOf(int user, boolean videos) {
        JsonArray out = new JsonArray();
        for (JsonObject m : media.values()) {
            if (m.get("user_id").getAsInt() == user && m.has("video_status") == videos) {
                out.add(m);
            }
        }
        return out;
    }

    private static JsonObject userJson(JsonObject u) {
        if (u == null) {
            return null;
        }
        JsonObject o = u.deepCopy();
        int id = u.get("id").getAsInt();
        o.add("photos", mediaOf(id, false));
        o.add("videos", mediaOf(id, true));
        JsonArray liked = new JsonArray();
        if (likes.containsKey(id)) {
            for (int other : likes.get(id)) {
                liked.add(other);
            }
        }
        o.add("liked_user_ids", liked);
        return counts(id, o);
    }

    static JsonObject feedUser(JsonObject u) {
        int id = u.get("id").getAsInt();
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "name", "longitude", "latitude", "primary_video_id", "primary_photo_id", "location", "inbox_user_id"}) {
            o.add(key, u.get(key));
        }
        int plays = 0;
        int likeCount = 0;
        JsonArray photos = new JsonArray();
        JsonArray videos = new JsonArray();
        for (JsonObject m : media.values()) {
            if (m.get("user_id").getAsInt() == id && live(m)) {
                (m.has("video_status") ? videos : photos).add(m);
                plays += m.has("play_count") ? m.get("play_count").getAsInt() : 0;
                likeCount += m.get("like_count").getAsInt();
            }
        }
        o.addProperty("total_play_count", plays);
        o.addProperty("total_like_count", likeCount);
        int year = u.has("year_of_birth") ? u.get("year_of_birth").getAsInt() : 0;
        int age = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - year;
        o.addProperty("valid_user_age", year > 0 && age > 17 && age < 100);
        o.add("photos", photos);
        o.add("videos", videos);
        return o;
    }

    /** The user as inbox and room screens show them, with the URL of the primary photo or the video's thumbnail. */
    static JsonObject basicUser(JsonObject u) {
        JsonObject b = new JsonObject();
        b.add("id", u.get("id"));
        b.addProperty("user_identity", u.get("id").getAsString());
        b.add("name", u.get("name"));
        b.add("inbox_user_id", u.get("inbox_user_id"));
        b.add("room_user_id", u.get("room_user_id"));
        b.addProperty("profile_photo_url", profileMediaUrl(u));
        return b;
    }

    static String profileMediaUrl(JsonObject u) {
        int photo = u.has("primary_photo_id") ? u.get("primary_photo_id").getAsInt() : 0;
        int video = u.has("primary_video_id") ? u.get("primary_video_id").getAsInt() : 0;
        JsonObject m = media.get(photo > 0 ? photo : video);
        if (m == null) {
            return null;
        }
        String name = InboxApi.str(m, "name");
        return photo > 0 ? "http://media-staging.example/user_" + m.get("user_id") + "/" + name
                : "http://cdn.example/user_" + m.get("user_id") + "/" + name.replace(".mp4", ".jpg");
    }

    private static JsonArray viewable(JsonObject me, JsonElement excluded) {
        int myId = me.get("id").getAsInt();
        Set<String> skip = new LinkedHashSet<String>();
        if (excluded != null && excluded.isJsonArray()) {
            for (JsonElement e : excluded.getAsJsonArray()) {
                skip.add(e.getAsString());
            }
        }
        String wanted = InboxApi.str(me, "looking_for");
        JsonArray out = new JsonArray();
        for (JsonObject u : users.values()) {
            int id = u.get("id").getAsInt();
            String gender = InboxApi.str(u, "gender");
            boolean genderOk = wanted == null || wanted.equalsIgnoreCase("both") || wanted.equalsIgnoreCase(gender);
            JsonObject card = feedUser(u);
            boolean hasMedia = card.getAsJsonArray("photos").size() + card.getAsJsonArray("videos").size() > 0;
            if (id != myId && genderOk && hasMedia && !skip.contains(String.valueOf(id)) && !likes(myId, id)
                    && !flagged(myId, id) && out.size() < PAGE) {
                out.add(card);
            }
        }
        return out;
    }

    private static JsonObject createMedia(JsonObject me, boolean video, JsonObject body) {
        int myId = me.get("id").getAsInt();
        JsonObject m = new JsonObject();
        int id = nextMedia++;
        m.addProperty("id", id);
        m.addProperty("is_primary", false);
        m.add("response_note", null);
        m.addProperty(video ? "video_status" : "photo_status", "approved");
        m.add("name", body.get("name"));
        m.add("location", body.get("location"));
        m.addProperty("user_id", myId);
        m.addProperty("flag_count", 0);
        m.addProperty("created_at", Backend.now());
        m.addProperty("updated_at", Backend.now());
        if (video) {
            m.addProperty("play_count", 0);
        }
        m.addProperty("like_count", 0);
        media.put(id, m);
        int videoDays = me.getAsJsonObject("channel_setting").get("unlock_fans_by_video_duration").getAsInt();
        if (video && videoDays > 0 && !me.has("unlocked_fans_by_video")) {
            unlockFans(me, videoDays, "video");
            // As the app expects of its server: a notice that makes it reload the user.
            JsonObject notice = new JsonObject();
            notice.addProperty("message", "Thanks for your video! Your fans are unlocked for " + videoDays + " days.");
            notice.addProperty("reload_user_info", "true");
            PusherServer.publish("user_" + myId, "system_user_notification", notice);
        }
        boolean hasPrimary = (me.has("primary_photo_id") && me.get("primary_photo_id").getAsInt() > 0)
                || (me.has("primary_video_id") && me.get("primary_video_id").getAsInt() > 0);
        if (!hasPrimary) {
            makePrimary(me, m);
        }
        return m;
    }

    private static void makePrimary(JsonObject owner, JsonObject m) {
        int ownerId = owner.get("id").getAsInt();
        for (JsonObject other : media.values()) {
            if (other.get("user_id").getAsInt() == ownerId) {
                other.addProperty("is_primary", other == m);
            }
        }
        boolean video = m.has("video_status");
        owner.addProperty("primary_video_id", video ? m.get("id").getAsInt() : 0);
        owner.addProperty("primary_photo_id", video ? 0 : m.get("id").getAsInt());
    }

    /** vote, unvote, flag, watched, primary and delete on one video or photo. */
    private static void mediaAction(Backend.Call c, JsonObject me) {
        int myId = me.get("id").getAsInt();
        JsonObject m = media.get(c.id(1));
        boolean video = c.seg[0].equals("videos");
        if (m == null || m.has("video_status") != video || !live(m)) {
            c.fail("This " + (video ? "video" : "photo") + " is no longer available");
            return;
        }
        int ownerId = m.get("user_id").getAsInt();
        JsonObject owner = users.get(ownerId);
        String action = c.seg.length > 2 ? c.seg[2] : "";
        boolean own = ownerId == myId;
        if (c.method.equals("DELETE") && c.seg.length == 2 && own) {
            m.addProperty(video ? "video_status" : "photo_status", "deleted");
            m.addProperty("is_primary", false);
            if (me.get(video ? "primary_video_id" : "primary_photo_id").getAsInt() == m.get("id").getAsInt()) {
                me.addProperty(video ? "primary_video_id" : "primary_photo_id", 0);
            }
            c.empty();
        } else if (action.equals("primary") && own) {
            makePrimary(me, m);
            c.empty();
        } else if ((action.equals("vote") || action.equals("unvote")) && !own) {
            Set<Integer> mine = likes.get(myId);
            if (mine == null) {
                mine = new LinkedHashSet<Integer>();
                likes.put(myId, mine);
            }
            boolean changed = action.equals("vote") ? mine.add(ownerId) : mine.remove(ownerId);
            if (changed) {
                m.addProperty("like_count", Math.max(0, m.get("like_count").getAsInt() + (action.equals("vote") ? 1 : -1)));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("matched", action.equals("vote") && likes(ownerId, myId));
            answer.add("inbox_user_id", owner.get("inbox_user_id"));
            c.reply(answer);
        } else if (action.equals("flag") && !own) {
            m.addProperty("flag_count", m.get("flag_count").getAsInt() + 1);
            flag(myId, ownerId, m.get("id").getAsInt(), null);
            c.empty();
        } else if (action.equals("watched")) {
            if (video) {
                m.addProperty("play_count", m.get("play_count").getAsInt() + 1);
            }
            c.empty();
        } else if (c.method.equals("POST") || c.method.equals("DELETE")) {
            c.fail(own ? "Not allowed on your own media" : "Not your media");
        }
    }
}
