// Stand-in for the inbox server (https://inbox.example, InboxReTroFitConnector): inbox users, conversations and messages, kept in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class InboxApi {
    static final int PAGE = 20;
    private static final Map<Integer, JsonObject> users = new LinkedHashMap<Integer, JsonObject>();
    private static final Map<Integer, Conversation> conversations = new LinkedHashMap<Integer, Conversation>();
    private static final Map<Integer, JsonObject> messages = new LinkedHashMap<Integer, JsonObject>();
    // Numbered apart from the app's users, so that an app user id sent for an inbox one is seen.
    private static int nextUser = 1001;
    private static int nextConversation = 1;
    private static int nextMessage = 1;

    static class Conversation {
        int id;
        String name;
        final List<Integer> users = new ArrayList<Integer>();
        final List<Integer> messages = new ArrayList<Integer>();
        /** Per user: the newest message id read, and the newest message id deleted. */
        final Map<Integer, Integer> readUpTo = new HashMap<Integer, Integer>();
        final Map<Integer, Integer> deletedUpTo = new HashMap<Integer, Integer>();
    }

    static int createUser(String identity, String name) {
        JsonObject u = new JsonObject();
        u.addProperty("id", nextUser);
        u.addProperty("user_identity", identity);
        u.addProperty("name", name);
        users.put(nextUser, u);
        return nextUser++;
    }

    static void renameUser(int id, String name) {
        if (users.containsKey(id)) {
            users.get(id).addProperty("name", name);
        }
    }

    static void handle(Backend.Call c) {
        if (c.is("POST", "users")) {
            JsonObject body = c.json();
            int id = createUser(str(body, "user_identity"), str(body, "name"));
            c.reply(users.get(id));
        } else if (c.is("GET", "conversations")) {
            c.reply(listConversations(c.intParam("user_id"), c.param("last_message_created_at")));
        } else if (c.is("GET", "conversations/*")) {
            Conversation conv = conversationFor(c, c.id(1));
            if (conv != null) {
                c.reply(toJson(conv, c.intParam("user_id")));
            }
        } else if (c.is("DELETE", "conversations/*")) {
            Conversation conv = conversationFor(c, c.id(1));
            if (conv != null) {
                int upTo = c.intParam("last_deleted_message_id");
                conv.deletedUpTo.put(c.intParam("user_id"), upTo > 0 ? upTo : lastMessageId(conv));
                c.empty();
            }
        } else if (c.is("GET", "messages")) {
            Conversation conv = conversationFor(c, c.intParam("conversation_id"));
            if (conv != null) {
                c.reply(olderMessages(conv, c.intParam("user_id"), c.intParam("last_message_id")));
            }
        } else if (c.is("POST", "messages")) {
            postMessage(c);
        } else if (c.is("GET", "messages/*/broadcast")) {
            JsonObject message = messages.get(c.id(1));
            if (message == null) {
                c.fail("Message not found");
            } else {
                broadcast(message);
                c.empty();
            }
        } else if (c.is("POST", "conversations/*/join") || c.is("POST", "conversations/*/leave")) {
            Conversation conv = conversations.get(c.id(1));
            int user = c.json().has("user_id") ? c.json().get("user_id").getAsInt() : c.intParam("user_id");
            if (conv == null) {
                c.fail("Conversation not found");
            } else {
                conv.users.remove(Integer.valueOf(user));
                if (c.seg[2].equals("join")) {
                    conv.users.add(user);
                }
                c.empty();
            }
        } else if (c.is("PUT", "conversations/*/mark_as_read")) {
            Conversation conv = conversationFor(c, c.id(1));
            if (conv != null) {
                conv.readUpTo.put(c.intParam("user_id"), lastMessageId(conv));
                c.empty();
            }
        }
    }

    /** The conversation, when the asking user (query user_id) takes part in it; else a 422. */
    private static Conversation conversationFor(Backend.Call c, int id) {
        Conversation conv = conversations.get(id);
        if (conv == null) {
            c.fail("Conversation not found");
            return null;
        }
        if (!conv.users.contains(c.intParam("user_id"))) {
            c.fail("You are not in this conversation");
            return null;
        }
        return conv;
    }

    private static void postMessage(Backend.Call c) {
        JsonObject body = c.json();
        int sender = body.has("user_id") ? body.get("user_id").getAsInt() : 0;
        if (!users.containsKey(sender)) {
            c.fail("Unknown inbox user " + sender);
            return;
        }
        JsonObject request = body.has("message") && body.get("message").isJsonObject()
                ? body.getAsJsonObject("message") : new JsonObject();
        Conversation conv;
        if (body.has("conversation_id") && body.get("conversation_id").getAsInt() > 0) {
            conv = conversations.get(body.get("conversation_id").getAsInt());
            if (conv == null || !conv.users.contains(sender)) {
                c.fail("You are not in this conversation");
                return;
            }
        } else {
            List<Integer> ids = new ArrayList<Integer>();
            if (body.has("user_ids")) {
                for (JsonElement e : body.getAsJsonArray("user_ids")) {
                    if (!ids.contains(e.getAsInt())) {
                        ids.add(e.getAsInt());
                    }
                }
            }
            if (!ids.contains(sender)) {
                ids.add(sender);
            }
            if (ids.size() < 2) {
                c.fail("A conversation needs another user");
                return;
            }
            conv = conversationOf(ids);
        }
        c.reply(store(conv, sender, request));
    }

    /** The conversation between exactly these users, made when there is none. */
    static Conversation conversationOf(List<Integer> ids) {
        for (Conversation conv : conversations.values()) {
            if (conv.users.size() == ids.size() && conv.users.containsAll(ids)) {
                return conv;
            }
        }
        Conversation conv = new Conversation();
        conv.id = nextConversation++;
        conv.users.addAll(ids);
        conversations.put(conv.id, conv);
        return conv;
    }

    /** Stores a message; GET /messages/<id>/broadcast publishes it once its media is uploaded. */
    static JsonObject store(Conversation conv, int sender, JsonObject request) {
        JsonObject m = new JsonObject();
        m.addProperty("id", nextMessage++);
        m.addProperty("conversation_id", conv.id);
        m.addProperty("content", str(request, "content"));
        m.add("user", basicUser(sender));
        m.addProperty("created_at", Backend.now());
        m.add("attached_photos", request.has("attached_photos") ? request.get("attached_photos") : new JsonArray());
        m.add("attached_video", request.get("attached_video"));
        m.add("attached_audio", request.get("attached_audio"));
        messages.put(m.get("id").getAsInt(), m);
        conv.messages.add(m.get("id").getAsInt());
        conv.readUpTo.put(sender, m.get("id").getAsInt());
        return m;
    }

    /** Publishes inbox_message_created on the channel of every user in the conversation. */
    private static void broadcast(JsonObject message) {
        Conversation conv = conversations.get(message.get("conversation_id").getAsInt());
        for (int user : conv.users) {
            PusherServer.publish("user_" + user, "inbox_message_created", message);
        }
    }

    static JsonObject basicUser(int id) {
        JsonObject u = users.get(id);
        JsonObject b = new JsonObject();
        b.addProperty("id", id);
        b.addProperty("inbox_user_id", id);
        b.addProperty("user_identity", u == null ? null : str(u, "user_identity"));
        b.addProperty("name", u == null ? null : str(u, "name"));
        return b;
    }

    private static int lastMessageId(Conversation conv) {
        return conv.messages.isEmpty() ? 0 : conv.messages.get(conv.messages.size() - 1);
    }

    private static String lastCreatedAt(Conversation conv) {
        return conv.messages.isEmpty() ? "" : str(messages.get(lastMessageId(conv)), "created_at");
    }

    private static List<JsonObject> visible(Conversation conv, int user) {
        Integer deleted = conv.deletedUpTo.get(user);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (int id : conv.messages) {
            if (deleted == null || id > deleted) {
                list.add(messages.get(id));
            }
        }
        return list;
    }

    private static JsonObject toJson(Conversation conv, int user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", conv.id);
        o.addProperty("name", conv.name);
        o.addProperty("type", conv.users.size() > 2 ? "group" : "direct");
        Integer read = conv.readUpTo.get(user);
        o.addProperty("status", read != null && read >= lastMessageId(conv) ? "read" : "unread");
        o.addProperty("last_message_created_at", lastCreatedAt(conv));
        JsonArray members = new JsonArray();
        for (int id : conv.users) {
            members.add(basicUser(id));
        }
        o.add("users", members);
        List<JsonObject> list = visible(conv, user);
        JsonArray page = new JsonArray();
        for (JsonObject m : list.subList(Math.max(0, list.size() - PAGE), list.size())) {
            page.add(m);
        }
        o.add("messages", page);
        return o;
    }

    /** The user's conversations with visible messages, newest first; older than the given time when one is given. */
    private static JsonArray listConversations(int user, String olderThan) {
        List<Conversation> list = new ArrayList<Conversation>();
        for (Conversation conv : conversations.values()) {
            if (conv.users.contains(user) && !visible(conv, user).isEmpty()
                    && (olderThan == null || lastCreatedAt(conv).compareTo(olderThan) < 0)) {
                list.add(conv);
            }
        }
        Collections.sort(list, new Comparator<Conversation>() {
            public int compare(Conversation a, Conversation b) {
                return lastCreatedAt(b).compareTo(lastCreatedAt(a));
            }
        });
        JsonArray out = new JsonArray();
        for (Conversation conv : list.subList(0, Math.min(PAGE, list.size()))) {
            out.add(toJson(conv, user));
        }
        return out;
    }

    private static JsonArray olderMessages(Conversation conv, int user, int before) {
        List<JsonObject> older = new ArrayList<JsonObject>();
        for (JsonObject m : visible(conv, user)) {
            if (before <= 0 || m.get("id").getAsInt() < before) {
                older.add(m);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject m : older.subList(Math.max(0, older.size() - PAGE), older.size())) {
            out.add(m);
        }
        return out;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
