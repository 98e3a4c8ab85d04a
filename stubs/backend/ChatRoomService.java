// Stand-in for the chat room server (https://chat.example, ChatRoomApi): room users, rooms, posts, mutes and kicks, kept in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class ChatRoomService {
    static final int POSTS = 50;
    /** Mutes from this many users in one room kick the muted user out of it for KICK_SECONDS. */
    static final int MUTES_TO_KICK = 3;
    static final long KICK_SECONDS = 3600;
    private static final Map<Integer, JsonObject> roomUsers = new LinkedHashMap<Integer, JsonObject>();
    private static final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
    private static int nextRoomUser = 1;
    private static int nextRoom = 1;

    static class Room {
        int id;
        String name;
        String countryCode;
        String adminMessage;
        JsonObject permissions = new JsonObject();
        final Set<Integer> members = new HashSet<Integer>();
        final List<JsonObject> posts = new ArrayList<JsonObject>();
        final Map<Integer, Set<Integer>> mutedBy = new HashMap<Integer, Set<Integer>>();
        final Map<Integer, String> kickedAt = new HashMap<Integer, String>();
    }

    static {
        room("Lobby", null, "Welcome to the lobby. Be kind, no spam.");
        room("Confirmed members", null, "Only confirmed members with a profile picture or video can post here.")
                .permissions.addProperty("confirmed", true);
        rooms.get(2).permissions.addProperty("primary_media", true);
    }

    private static Room room(String name, String countryCode, String adminMessage) {
        Room r = new Room();
        r.id = nextRoom++;
        r.name = name;
        r.countryCode = countryCode;
        r.adminMessage = adminMessage;
        if (countryCode != null) {
            r.permissions.addProperty("location", true);
        }
        rooms.put(r.id, r);
        return r;
    }

    static void handle(Backend.Call c) {
        JsonObject body = c.json();
        if (c.is("POST", "room_users")) {
            register(c, body);
            return;
        }
        int roomUserId = c.seg[0].equals("room_users") && c.seg.length > 1 ? c.id(1)
                : body.has("room_user_id") ? body.get("room_user_id").getAsInt()
                : c.is("POST", "rooms/*/posts") && body.has("user_id") ? body.get("user_id").getAsInt() : c.intParam("room_user_id");
        JsonObject me = roomUsers.get(roomUserId);
        Room room = c.seg[0].equals("rooms") && c.seg.length > 1 ? rooms.get(c.id(1)) : null;
        if (me == null) {
            c.fail("Unknown room user");
        } else if (c.is("PUT", "room_users/*")) {
            for (String key : new String[]{"latitude", "longitude", "age"}) {
                if (body.has(key)) {
                    me.add(key, body.get(key));
                }
            }
            c.reply(me);
        } else if (c.is("GET", "room_users/*/permissions")) {
            JsonObject o = new JsonObject();
            Room current = me.has("room_id") ? rooms.get(me.get("room_id").getAsInt()) : null;
            o.add("room_permissions", current == null ? new JsonObject() : current.permissions);
            c.reply(o);
        } else if (c.is("GET", "rooms")) {
            c.reply(roomList(me, c.param("country_code")));
        } else if (room == null) {
            c.fail("This room no longer exists");
        } else if (c.is("POST", "rooms/*/join")) {
            join(c, me, room);
        } else if (c.is("POST", "rooms/*/enter") || c.is("POST", "rooms/*/leave")) {
            room.members.remove(roomUserId);
            if (c.seg[2].equals("enter") && kickEnd(room, roomUserId) == null) {
                room.members.add(roomUserId);
            }
            c.empty();
        } else if (c.is("GET", "rooms/*/posts")) {
            JsonArray out = new JsonArray();
            for (int i = room.posts.size() - 1; i >= 0; i--) {
                out.add(room.posts.get(i));
            }
            c.reply(out);
        } else if (c.is("POST", "rooms/*/posts")) {
            post(c, me, room, body);
        } else if (c.is("POST", "rooms/*/mutes")) {
            mute(c, me, room, body.has("muted_user_id") ? body.get("muted_user_id").getAsInt() : 0);
        }
    }

    /** Makes (or finds, by device) the room account of an app user and records it on the user. */
    private static void register(Backend.Call c, JsonObject body) {
        String device = InboxApi.str(body, "device_token");
        JsonObject owner = null;
        for (JsonObject u : JustSayHiApi.users.values()) {
            if (device != null && device.equals(InboxApi.str(u, "device_id"))) {
                owner = u;
            }
        }
        if (owner == null) {
            c.fail("Unknown device");
            return;
        }
        JsonObject me = null;
        for (JsonObject ru : roomUsers.values()) {
            if (ru.get("user_id").getAsInt() == owner.get("id").getAsInt()) {
                me = ru;
            }
        }
        if (me == null) {
            me = new JsonObject();
            me.addProperty("id", nextRoomUser++);
            me.add("user_id", owner.get("id"));
            roomUsers.put(me.get("id").getAsInt(), me);
        }
        for (String key : new String[]{"latitude", "longitude", "age"}) {
            if (body.has(key)) {
                me.add(key, body.get(key));
            }
        }
        owner.add("room_user_id", me.get("id"));
        c.reply(me);
    }

    /** The shared rooms, and the local room of the user's country, made when first asked for. */
    private static JsonArray roomList(JsonObject me, String countryCode) {
        if (countryCode != null && !countryCode.isEmpty()) {
            boolean found = false;
            for (Room r : rooms.values()) {
                found |= countryCode.equalsIgnoreCase(r.countryCode);
            }
            if (!found) {
                room(new Locale("", countryCode).getDisplayCountry(Locale.ENGLISH), countryCode.toUpperCase(Locale.ROOT),
                        "Welcome! This room is for people near you.");
                Set<String> channels = new HashSet<String>();
                for (JsonObject u : JustSayHiApi.users.values()) {
                    channels.add(u.getAsJsonObject("channel_setting").get("name").getAsString());
                }
                for (String channel : channels) {
                    PusherServer.publish(channel, "refresh_room_list", new JsonObject());
                }
            }
        }
        JsonArray out = new JsonArray();
        for (Room r : rooms.values()) {
            if (r.countryCode == null || r.countryCode.equalsIgnoreCase(countryCode)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", r.id);
                o.addProperty("name", r.name);
                o.addProperty("is_local", r.countryCode != null);
                o.addProperty("online_users_count", r.members.size());
                out.add(o);
            }
        }
        return out;
    }

    private static void join(Backend.Call c, JsonObject me, Room room) {
        int id = me.get("id").getAsInt();
        me.addProperty("room_id", room.id);
        JsonObject o = new JsonObject();
        o.addProperty("room_id", room.id);
        o.addProperty("is_local", room.countryCode != null);
        o.add("room_permissions", room.permissions);
        o.addProperty("admin_message", room.adminMessage);
        if (kickEnd(room, id) != null) {
            o.addProperty("kick_interval", KICK_SECONDS);
            o.addProperty("kick_message", "You were muted by too many people in " + room.name + ".");
            o.addProperty("kicked_at", room.kickedAt.get(id));
        } else {
            room.members.add(id);
        }
        c.reply(o);
    }

    /** When the kick of the room user from the room ends, or null when there is none now. */
    private static Date kickEnd(Room room, int roomUserId) {
        String at = room.kickedAt.get(roomUserId);
        if (at == null) {
            return null;
        }
        try {
            Date end = new Date(format().parse(at).getTime() + KICK_SECONDS * 1000);
            return end.after(new Date()) ? end : null;
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f;
    }

    /** Events of a local room go to each member's own channel; others to the room channel. */
    private static void publish(Room room, String event, Object data) {
        if (room.countryCode == null) {
            PusherServer.publish("room_" + room.id, event, data);
        } else {
            for (int member : room.members) {
                PusherServer.publish("room_" + room.id + "_user_" + member, event, data);
            }
        }
    }

    private static void post(Backend.Call c, JsonObject me, Room room, JsonObject body) {
        int id = me.get("id").getAsInt();
        String content = InboxApi.str(body, "content");
        JsonObject owner = JustSayHiApi.users.get(me.get("user_id").getAsInt());
        if (kickEnd(room, id) != null) {
            c.fail("You were kicked out of this room for a while");
        } else if (!room.members.contains(id)) {
            c.fail("Join the room first");
        } else if (content == null || content.trim().isEmpty() || content.length() > 200) {
            c.fail("A post has 1 to 200 characters");
        } else if (owner == null) {
            c.fail("Unknown user");
        } else {
            JsonObject p = new JsonObject();
            p.addProperty("content", content);
            p.addProperty("user_id", id);
            p.add("user_name", owner.get("name"));
            String media = JustSayHiApi.profileMediaUrl(owner);
            p.addProperty("user_profile_media_path", media == null ? "" : media.replaceFirst("^http://[^/]+", ""));
            p.addProperty("created_at", Backend.now());
            room.posts.add(p);
            if (room.posts.size() > POSTS) {
                room.posts.remove(0);
            }
            JsonObject event = new JsonObject();
            event.add("post", p);
            publish(room, "room_post_created", event);
            publish(room, "room_new_content", new JsonObject());
            c.reply(p);
        }
    }

    private static void mute(Backend.Call c, JsonObject me, Room room, int mutedId) {
        int id = me.get("id").getAsInt();
        if (!roomUsers.containsKey(mutedId) || mutedId == id) {
            c.fail("No such user to mute");
            return;
        }
        Set<Integer> by = room.mutedBy.get(mutedId);
        if (by == null) {
            by = new HashSet<Integer>();
            room.mutedBy.put(mutedId, by);
        }
        by.add(id);
        JsonObject muted = new JsonObject();
        muted.addProperty("muted_by_user_id", id);
        muted.addProperty("muted_user_id", mutedId);
        muted.addProperty("room_id", room.id);
        PusherServer.publish("room_" + room.id + "_user_" + mutedId, "room_user_muted", muted);
        if (by.size() >= MUTES_TO_KICK && kickEnd(room, mutedId) == null) {
            room.kickedAt.put(mutedId, format().format(new Date()));
            room.members.remove(mutedId);
            by.clear();
            JsonObject kick = new JsonObject();
            kick.addProperty("room_id", room.id);
            kick.addProperty("kick_interval", KICK_SECONDS);
            kick.addProperty("kick_message", "You were muted by too many people in " + room.name + ".");
            kick.addProperty("kicked_at", room.kickedAt.get(mutedId));
            PusherServer.publish("room_" + room.id + "_user_" + mutedId, "single_room_user_kicked", kick);
            PusherServer.publish("user_" + roomUsers.get(mutedId).get("user_id").getAsInt(), "room_user_kicked", kick);
        }
        c.empty();
    }
}
